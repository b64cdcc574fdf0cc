/*
 * Models a call-to-action object deserialized by Gson, and builds a GraphQL fragment that requests
 * the same four fields named in its SerializedName keys.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

internal data class CallToActionRemoteModel(
    @SerializedName("trackUrl") val trackUrl: String,
    @SerializedName("type") val type: String,
    @SerializedName("typeTranslation") val typeTranslation: String,
    @SerializedName("url") val url: String
) 
{
    companion object {
        val gqlFragment: GqlField = gqlFragment {
            field("trackUrl")
            field("type")
            field("typeTranslation")
            field("url")
        }
    }
}
