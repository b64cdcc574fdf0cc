/*
 * Models one video from a GraphQL feed response as Gson reads it, with each property bound to its
 * JSON key by `@SerializedName` and nested objects held as their own remote models. The companion
 * object builds the query fragment for a video from a logo config and a share base URL.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.viewoptions.LogoConfig
import com.zendevia.gql.GqlField

/**
 * Only `engagementUrl`, `id`, `share`, `thumbnailUrl` and `requiresAccessCode` have non-null
 * types, so a response is expected to carry those keys, while every other key may be absent or
 * null and must be null-checked by callers. `id` overrides the `NodeRemoteModel` member, so code
 * working with generic nodes can read it.
 */
internal data class VideoRemoteModel(
    @SerializedName("badge")
    val badge: BadgeRemoteModel?,
    @SerializedName("callToAction")
    val callToAction: CallToActionRemoteModel?,
    @SerializedName("caption")
    val caption: String?,
    @SerializedName("duration")
    val duration: Double?,
    @SerializedName("engagementUrl")
    val engagementUrl: String,
    @SerializedName("hashtags")
    val hashtags: List<String>?,
    @SerializedName("height")
    val height: Int?,
    @SerializedName("id")
    override val id: String,
    @SerializedName("interactions")
    val interactions: List<InteractionRemoteModel>?,
    @SerializedName("logo")
    val logo: String?,
    @SerializedName("products")
    val products: List<ProductRemoteModel>?,
    @SerializedName("share")
    val share: ShareRemoteModel,
    @SerializedName("subtitles")
    val subtitles: List<SubtitleRemoteModel>?,
    @SerializedName("tags")
    val tags: List<TagRemoteModel>?,
    @SerializedName("thumbnailUrl")
    val thumbnailUrl: String,
    @SerializedName("videoFiles")
    val videoFiles: List<VideoFileRemoteModel>?,
    @SerializedName("videoPosters")
    val videoPosters: List<VideoPosterRemoteModel>?,
    @SerializedName("videoType")
    val videoType: String?,
    @SerializedName("width")
    val width: Int?,
    @SerializedName("ctaButtonType")
    val ctaButtonType: String?,
    @SerializedName("creator")
    val creator: CreatorRemoteModel?,
    @SerializedName("requiresAccessCode")
    val requiresAccessCode: Boolean,
    @SerializedName("refVideoId")
    val refVideoId: String?,
    @SerializedName("externalMedia")
    val externalMedia: ExternalMediaRemoteModel?,
    @SerializedName("contentGenerationType")
    val contentGenerationType: String?,
) : NodeRemoteModel {

    // The fragment builder sits in the companion object, so callers can compose a query before any
    // video has been parsed.
    companion object {
        /**
         * The fragment is built on each call from the given logo config and share base URL. The
         * package-qualified call reaches the library function that this method shares its name
         * with.
         */
        fun gqlFragment(logoConfig: LogoConfig, shareBaseUrl: String): GqlField =
            com.zendevia.gql.gqlFragment(VideoFragment(logoConfig, shareBaseUrl))
    }
}
