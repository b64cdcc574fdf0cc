/*
 * Gson fills the three strings from a GraphQL reply whose selection, built once in the companion,
 * asks for just those fields.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

data class SubtitleRemoteModel(
    @SerializedName("key")
    val key: String,
    @SerializedName("locale")
    val locale: String,
    @SerializedName("url")
    val url: String
) {
    companion object {
        /**
         * Field names match the SerializedName keys above.
         */
        val gqlFragment: GqlField = gqlFragment {
            field("key")
            field("locale")
            field("url")
        }
    }
}
