package com.zendevia.common.feed

import com.zendevia.common.livestream.LivestreamKeyMoment
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.product.Product
import com.zendevia.common.video.VideoPoster
import com.zendevia.common.video.VideoSubtitle

/**
 * A livestream of a feed. Poster, size and frame come from its [trailerVideo]; [slot] is the feed
 * variant it was served in, [explicitSlot] the playlist it came from, if any. Times are the API's
 * ISO 8601 strings.
 */
data class Livestream(
    override val id: String,
    val slot: String,
    val resource: FeedResource,
    val shortId: String,
    val caption: String,
    override val isFrameless: Boolean,
    override val posterId: String?,
    override val posterUrl: String,
    val posters: List<VideoPoster>,
    val streamUrl: String?,
    override val width: Int?,
    override val height: Int?,
    val logo: String?,
    override val products: List<Product>,
    override val providerInfo: LivestreamProviderInfo,
    override val replay: LivestreamReplay?,
    val scheduledAt: String,
    val startedAtStr: String?,
    override val status: LivestreamStatus,
    val keyMoments: List<LivestreamKeyMoment>,
    override val channelId: String?,
    val requiresAccessCode: Boolean,
    val actionUrl: String,
    val duration: Double?,
    val trailerVideo: Video,
    val subtitles: List<VideoSubtitle>,
    val replayEnabled: Boolean,
    val announcement: String?,
    val aspectRatio: String,
    val displayChatInReplay: Boolean,
    val replayMessagingEnabled: Boolean,
    val transcriptionEnabled: Boolean?,
    val explicitSlot: String?,
    val playlists: List<String> = emptyList(),
) : Streamable {
    override val sourcePlaylistId: String? get() = explicitSlot
    override val posterList: List<VideoPoster> get() = posters
}
