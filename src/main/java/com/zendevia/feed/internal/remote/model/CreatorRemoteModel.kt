/*
 * Holds only a creator's id; the companion fragment selects that one field, the key Gson reads
 * into it.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

internal data class CreatorRemoteModel(
    @SerializedName("id") val id: String,
) {
    companion object {
        val gqlFragment: GqlField = gqlFragment {
            field("id")
        }
    }
}
