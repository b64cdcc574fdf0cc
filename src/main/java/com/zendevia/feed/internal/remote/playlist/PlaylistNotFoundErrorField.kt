/*
 * Selects only the message text of a playlist-not-found error object.
 */
package com.zendevia.feed.internal.remote.playlist

import com.zendevia.gql.GqlField

internal object PlaylistNotFoundErrorField : (GqlField) -> Unit {
    override fun invoke(field: GqlField) {
        field.field(
            name = "message"
        )
    }
}
