/*
 * Holds a custom call-to-action parsed from JSON by Gson, and pairs it with a GraphQL fragment
 * that requests the same five fields for the parser to read.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

internal data class CustomCallToActionRemoteModel(
    @SerializedName("target") val target: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("titleTranslation") val titleTranslation: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("hidePrimary") val hidePrimary: Boolean
) {
    companion object {

        /**
         * Each name here must match a SerializedName key above, or that property gets no value.
         */
        val gqlFragment: GqlField = gqlFragment {
            field("target")
            field("title")
            field("titleTranslation")
            field("url")
            field("hidePrimary")
        }
    }
}
