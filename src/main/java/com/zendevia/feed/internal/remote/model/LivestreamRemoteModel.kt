package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment
import com.zendevia.viewoptions.LogoConfig

/**
 * Remote form of a livestream node. Each property's SerializedName gives the JSON key, so renaming
 * a Kotlin property leaves the wire name unchanged. Only the nullable properties allow an absent
 * value, and the list properties are non-null. id overrides the NodeRemoteModel member.
 */
internal data class LivestreamRemoteModel(
    /**
     * A URL associated with the livestream
     */
    @SerializedName(value = "actionUrl")
    val actionUrl: String,
    /**
     * The associated announcement message of the livestream
     */
    @SerializedName(value = "announcement")
    val announcement: String?,
    /**
     * The caption of the livestream
     */
    @SerializedName(value = "caption")
    val caption: String?,
    /**
     * Configuration of the livestream
     */
    @SerializedName(value = "config")
    val config: LivestreamConfigRemoteModel?,
    /**
     * Duration of livestream
     */
    @SerializedName(value = "duration")
    val duration: Double?,
    /**
     * The end time of the livestream
     */
    @SerializedName(value = "endedAt")
    val endedAt: String?,
    /**
     * Livestream id
     */
    @SerializedName(value = "id")
    override val id: String,
    /**
     * Key moments for a livestream
     */
    @SerializedName(value = "keyMoments")
    val keyMoments: List<KeyMomentRemoteModel>,
    /**
     * The logo URL of the livestream
     */
    @SerializedName(value = "logo")
    val logo: String?,
    /**
     * The playback URL of the livestream
     */
    @SerializedName(value = "playbackUrl")
    val playbackUrl: String?,
    /**
     * List of products for livestream
     */
    @SerializedName(value = "products")
    val products: List<ProductRemoteModel>,
    /**
     * Livestream providerInfo
     */
    @SerializedName(value = "providerInfo")
    val providerInfo: LivestreamProviderInfoRemoteModel,
    /**
     * Replay for livestream
     */
    @SerializedName(value = "replay")
    val replay: LivestreamReplayRemoteModel?,
    /**
     * Is replay enabled for livestream
     */
    @SerializedName(value = "replayEnabled")
    val replayEnabled: Boolean,
    /**
     * Whether the livestream requires an access code
     */
    @SerializedName(value = "requiresAccessCode")
    val requiresAccessCode: Boolean,
    /**
     * The scheduled start time of the livestream
     */
    @SerializedName(value = "scheduledAt")
    val scheduledAt: String,
    /**
     * The share information of the livestream
     */
    @SerializedName(value = "share")
    val share: ShareRemoteModel,
    /**
     * The actual start time of the livestream
     */
    @SerializedName(value = "startedAt")
    val startedAt: String?,
    /**
     * Livestream status
     */
    @SerializedName(value = "status")
    val status: LivestreamStatusRemoteModel,
    /**
     * list of subtitle objects
     */
    @SerializedName(value = "subtitles")
    val subtitles: List<SubtitleRemoteModel>,
    /**
     * The trailer video of the livestream
     */
    @SerializedName(value = "trailer")
    val trailer: VideoRemoteModel,
    /**
     * The aspect ratio of a livestream
     */
    @SerializedName(value = "aspectRatio")
    val aspectRatio: String
) : NodeRemoteModel {

    companion object {

        /**
         * The inner call resolves to the imported top-level gqlFragment, not to this function,
         * because it takes a single fragment object rather than a LogoConfig and a String. Both
         * arguments go to LivestreamGqlFragment, so the built query depends on them.
         */
        fun gqlFragment(logoConfig: LogoConfig, shareBaseUrl: String): GqlField =
            gqlFragment(LivestreamGqlFragment(logoConfig, shareBaseUrl))
    }
}
