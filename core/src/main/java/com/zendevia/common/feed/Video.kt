/*
 * Video keeps its API-facing names, such as videoPosterUrl, creatorId and analyticsSource, and
 * exposes them as FeedElement properties through getters, so feed code reads poster, size and
 * channel the same way for videos and livestreams.
 */
package com.zendevia.common.feed

import com.zendevia.common.product.Product
import com.zendevia.common.video.Badge
import com.zendevia.common.video.CallToAction
import com.zendevia.common.video.ExternalMedia
import com.zendevia.common.video.Interaction
import com.zendevia.common.video.VideoPoster
import com.zendevia.common.video.VideoSubtitle

/**
 * A video of a feed. [source] is the feed variant it was served in, [analyticsSource] the playlist
 * it came from, if any.
 */
data class Video(
    override val id: String,
    val source: String,
    val feedResource: FeedResource,
    val shareLink: String,
    val callToActionText: String,
    override val isFrameless: Boolean,
    val videoPosterId: String?,
    val videoPosterUrl: String,
    val videoFileUrl: String?,
    val videoWidth: Int?,
    val videoHeight: Int?,
    val videoResolution: String?,
    override val products: List<Product>,
    val creatorId: String?,
    val requiresAccessCode: Boolean,
    val videoPosters: List<VideoPoster>,
    val callToAction: CallToAction?,
    val videoDuration: Double?,
    val badge: Badge?,
    val engagementUrl: String?,
    val hashtags: List<String>,
    val interactions: List<Interaction>,
    val subtitles: List<VideoSubtitle>,
    val contentGenerationType: String?,
    val ctaButtonType: String?,
    val refVideoId: String?,
    val externalMedia: ExternalMedia?,
    val analyticsSource: String?,
    val generationType: String?,
    val playlists: List<String> = emptyList(),
) : FeedElement {
    /**
     * The source playlist is analyticsSource. An ad video built by toAdsVideo sets it to null, so
     * ads report no playlist.
     */
    override val sourcePlaylistId: String? get() = analyticsSource
    override val posterId: String? get() = videoPosterId
    override val posterUrl: String get() = videoPosterUrl
    /**
     * The poster list is kept as given, unordered; pickPosterList orders it and falls back to a
     * single poster when none has a URL.
     */
    override val posterList: List<VideoPoster> get() = videoPosters
    override val width: Int? get() = videoWidth
    override val height: Int? get() = videoHeight
    /**
     * The channel is the creator id; for an ad video it is the channelId of the VideoADs resource.
     */
    override val channelId: String? get() = creatorId
}
