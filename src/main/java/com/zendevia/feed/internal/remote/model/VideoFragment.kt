package com.zendevia.feed.internal.remote.model

import com.zendevia.gql.GqlField
import com.zendevia.viewoptions.LogoConfig

/**
 * Selects every field that VideoRemoteModel reads; nested objects take their model's own fragment.
 * The logo is asked for only when the host shows it, and the share link is made on shareBaseUrl.
 */
internal class VideoFragment(
    private val logoConfig: LogoConfig,
    private val shareBaseUrl: String,
) : (GqlField) -> Unit {
    override fun invoke(video: GqlField) = video.run {
        field("badge")
        fragment("callToAction", CallToActionRemoteModel.gqlFragment)
        field("caption")
        field("duration")
        field("engagementUrl")
        field("hashtags")
        field("height")
        field("id")
        // The type name picks the InteractionRemoteModel subtype; each fragment is `... on` its type.
        field("interactions") {
            +"__typename"
            InteractionRemoteModel.Poll.gqlFragment(this)
            InteractionRemoteModel.Question.gqlFragment(this)
        }
        if (logoConfig.showLogo) field("logo")
        fragment("products", ProductRemoteModel.gqlFragment)
        mutation("share", ShareRemoteModel.gqlParameters(shareBaseUrl), ShareRemoteModel.gqlFragment)
        fragment("subtitles", SubtitleRemoteModel.gqlFragment)
        fragment("tags", TagRemoteModel.gqlFragment)
        field("thumbnailUrl")
        fragment("videoFiles", VideoFileRemoteModel.gqlFragment)
        fragment("videoPosters", VideoPosterRemoteModel.gqlFragment)
        field("videoType")
        field("width")
        field("ctaButtonType")
        fragment("creator", CreatorRemoteModel.gqlFragment)
        field("requiresAccessCode")
        field("refVideoId")
        fragment("externalMedia", ExternalMediaRemoteModel.gqlFragment)
        field("contentGenerationType")
    }
}
