/*
 * Selects only the creator's id; no other creator fields are requested.
 */
package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.gql.GqlField

internal object CreatorV2Field : (GqlField) -> Unit {
    override fun invoke(field: GqlField) {
        field.field(
            name = "id"
        )
    }
}
