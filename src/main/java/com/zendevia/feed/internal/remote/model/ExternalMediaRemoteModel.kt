/*
 * Holds external media parsed from JSON by Gson, plus a GraphQL fragment asking for exactly its
 * three fields.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

internal data class ExternalMediaRemoteModel(
    @SerializedName("username") val username: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("source") val source: String,
) {
    companion object {

        /**
         * Field names mirror the SerializedName keys, so queries built from this fragment return
         * matching JSON.
         */
        val gqlFragment: GqlField = gqlFragment {
            field("username")
            field("url")
            field("source")
        }
    }
}
