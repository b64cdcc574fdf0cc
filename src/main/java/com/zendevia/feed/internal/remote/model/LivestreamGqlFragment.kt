/*
 * Built with the logo setting and share base URL and invoked on a livestream GqlField, it adds
 * that field's whole selection in one pass; both constructor values also go to the trailer's video
 * fragment.
 */
package com.zendevia.feed.internal.remote.model

import com.zendevia.gql.GqlField
import com.zendevia.viewoptions.LogoConfig

/**
 * Selects every field that LivestreamRemoteModel reads; nested objects take their model's own
 * fragment, and the trailer is selected like any video.
 */
internal class LivestreamGqlFragment(
    private val logoConfig: LogoConfig,
    private val shareBaseUrl: String,
) : (GqlField) -> Unit {
    override fun invoke(livestream: GqlField) = livestream.run {
        field("actionUrl")
        field("announcement")
        field("caption")
        fragment("config", LivestreamConfigRemoteModel.gqlFragment)
        field("duration")
        field("endedAt")
        field("id")
        fragment("keyMoments", KeyMomentRemoteModel.gqlFragment)
        // The logo field is selected only when logoConfig.showLogo is true; otherwise the query
        // does not ask for it.
        if (logoConfig.showLogo) field("logo")
        field("playbackUrl")
        fragment("products", ProductRemoteModel.gqlFragment)
        fragment("providerInfo", LivestreamProviderInfoRemoteModel.gqlFragment)
        fragment("replay", LivestreamReplayRemoteModel.gqlFragment)
        field("replayEnabled")
        field("requiresAccessCode")
        field("scheduledAt")
        // share takes arguments built from shareBaseUrl, so it is added as a mutation with
        // parameters rather than a plain fragment.
        mutation("share", ShareRemoteModel.gqlParameters(shareBaseUrl), ShareRemoteModel.gqlFragment)
        field("startedAt")
        field("status")
        fragment("subtitles", SubtitleRemoteModel.gqlFragment)
        fragment("trailer", VideoRemoteModel.gqlFragment(logoConfig, shareBaseUrl))
        field("aspectRatio")
    }
}
