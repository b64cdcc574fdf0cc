/*
 * Holds one video file entry that Gson parses from a GraphQL response, and the companion fragment
 * names each field so a query selects what the constructor reads.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

data class VideoFileRemoteModel(

    @SerializedName("fileUrl")
    val fileUrl: String,

    @SerializedName("format")
    val format: String,

    @SerializedName("hasWatermark")
    val hasWatermark: Boolean?,

    @SerializedName("height")
    val height: Int?,

    @SerializedName("id")
    val id: String,

    @SerializedName("type")
    val type: String?,

    @SerializedName("width")
    val width: Int?,

) {

    companion object {
        /**
         * Names here mirror the SerializedName keys above, so renaming only one side leaves that
         * property unmatched when parsing.
         */
        val gqlFragment: GqlField = gqlFragment {
            field("fileUrl")
            field("format")
            field("hasWatermark")
            field("height")
            field("id")
            field("type")
            field("width")
        }
    }
}
