/*
 * Holds a video poster parsed by Gson from a GraphQL response, plus the field selection that
 * requests it. The companion fragment names the same eleven keys as the SerializedName
 * annotations, so each selected field fills one property.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

/**
 * Only id and url are declared non-null; every other property is nullable, so consumers must
 * handle absent values.
 */
internal data class VideoPosterRemoteModel(
    @SerializedName("aspectRatio")
    val aspectRatio: String?,
    @SerializedName("format")
    val format: String?,
    @SerializedName("height")
    val height: Int?,
    @SerializedName("id")
    val id: String,
    @SerializedName("internalScore")
    val internalScore: Double?,
    @SerializedName("key")
    val key: String?,
    @SerializedName("original")
    val original: Boolean?,
    @SerializedName("url")
    val url: String,
    @SerializedName("videoKey")
    val videoKey: String?,
    @SerializedName("weight")
    val weight: Double?,
    @SerializedName("width")
    val width: Int?
) {

    companion object {

        // Selection of the poster fields requested from the GraphQL API
        val gqlFragment: GqlField =
            gqlFragment {
                // A property added to the class needs a matching field here for the response to
                // carry it.
                field("aspectRatio")
                field("format")
                field("height")
                field("id")
                field("internalScore")
                field("key")
                field("original")
                field("url")
                field("videoKey")
                field("weight")
                field("width")
            }
    }
}
