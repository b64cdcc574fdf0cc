/*
 * Turns one remote feed node into a feed element. Video nodes go straight to VideoMapper, with
 * only an AD badge carried over. Livestream nodes are built field by field into a Livestream: the
 * status and provider enums are translated, products and key moments go through the product mapper
 * held by FeedItemMappers, and the trailer is mapped to a video whose poster, size, frame and
 * channel data the livestream reuses. Null comes back when a livestream's status has no local
 * match, so callers must handle a missing element.
 */
package com.zendevia.feed.internal.remote.mapper

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Livestream
import com.zendevia.common.livestream.LivestreamKeyMoment
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.video.Badge
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.feed.internal.remote.model.BadgeRemoteModel
import com.zendevia.feed.internal.remote.model.LivestreamProviderRemoteModel
import com.zendevia.feed.internal.remote.model.LivestreamRemoteModel
import com.zendevia.feed.internal.remote.model.LivestreamStatusRemoteModel
import com.zendevia.feed.internal.remote.model.NodeRemoteModel
import com.zendevia.feed.internal.remote.model.VideoRemoteModel

/**
 * videoMapper handles plain video nodes, while livestreamMapper supplies the product, video and
 * key-moment mappers used only for livestreams.
 */
internal class FeedElementMapper(
    private val videoMapper: VideoMapper,
    private val livestreamMapper: FeedItemMappers,
) {

    /**
     * variant becomes the element's slot and sourceId a livestream's explicitSlot; a non-empty
     * videoCaption takes priority over a livestream's own caption.
     */
    fun map(
        node: NodeRemoteModel,
        feedResource: FeedResource,
        variant: String,
        sourceId: String?,
        videoCaption: String?
    ): FeedElement? = when (node) {
        is VideoRemoteModel -> {
            // Only the AD badge is passed on; any other badge, or none, maps the video with a null
            // badge.
            if (node.badge == BadgeRemoteModel.AD) {
                val video = videoMapper.toVideo(node, feedResource, variant, Badge.AD, sourceId, videoCaption)
                video
            } else {
                videoMapper.toVideo(node, feedResource, variant, null, sourceId, videoCaption)
            }
        }

        is LivestreamRemoteModel -> {
            // A livestream whose status has no local counterpart yields no element
            val status = when (node.status) {
                LivestreamStatusRemoteModel.ACTIVE -> LivestreamStatus.ACTIVE
                LivestreamStatusRemoteModel.PAUSED -> LivestreamStatus.PAUSED
                LivestreamStatusRemoteModel.IDLE -> LivestreamStatus.IDLE
                LivestreamStatusRemoteModel.COMPLETED -> LivestreamStatus.COMPLETED
                LivestreamStatusRemoteModel.REPLAY -> LivestreamStatus.REPLAY
                else -> return null
            }
            // Each remote product may expand into several products, one per distinct non-blank
            // selected unit id, and the lists are flattened in order; for example, one product
            // with selected ids [a, b] and one with none give three entries.
            val productList = node.products.flatMap { livestreamMapper.productMapper.mapSelectedProducts(it) }

            // A missing provider name maps to UNKNOWN instead of failing; the second argument of
            // the provider info is left null.
            val providerInfo = LivestreamProviderInfo(
                provider = when (node.providerInfo.name) {
                    LivestreamProviderRemoteModel.IVS -> LivestreamProvider.IVS
                    LivestreamProviderRemoteModel.AGORA -> LivestreamProvider.AGORA
                    LivestreamProviderRemoteModel.YOUTUBE -> LivestreamProvider.YOUTUBE
                    LivestreamProviderRemoteModel.TWITCH -> LivestreamProvider.TWITCH
                    LivestreamProviderRemoteModel.INSTAGRAM -> LivestreamProvider.INSTAGRAM
                    LivestreamProviderRemoteModel.FACEBOOK -> LivestreamProvider.FACEBOOK
                    LivestreamProviderRemoteModel.TIKTOK -> LivestreamProvider.TIKTOK
                    LivestreamProviderRemoteModel.TWITTER -> LivestreamProvider.TWITTER
                    LivestreamProviderRemoteModel.LINE -> LivestreamProvider.LINE
                    null -> LivestreamProvider.UNKNOWN
                },
                null
            )

            // Replay exists only when the node carries one; a null skipsTo stays null, otherwise
            // it is converted to Int.
            val replay = node.replay?.let { replay ->
                LivestreamReplay(replay.replayUrl, replay.skipsTo?.toInt())
            }

            // The trailer is mapped with no badge, analytics source or call-to-action text, and it
            // must be mapped before the Livestream is built because it supplies the poster,
            // dimensions, frameless flag and channel id below.
            val trailerVideo = livestreamMapper.videoMapper.toVideo(node.trailer, feedResource, variant = variant, badge = null, analyticsSource = null, callToActionText = null)

            val subtitles = node.subtitles.map {
                VideoSubtitle(
                    key = it.key,
                    locale = it.locale,
                    url = it.url
                )
            }

            // Key-moment products go through mapProduct rather than mapSelectedProducts, so each
            // moment holds exactly one product with no selected unit id.
            val keyMoments = node.keyMoments.map {
                LivestreamKeyMoment(
                    product = livestreamMapper.keyMomentMapper.productMapper.mapProduct(it.product),
                    startOffset = it.startOffset,
                    endOffset = it.endOffset,
                    title = it.title
                )
            }

            // Caption falls back from a non-empty videoCaption to node.caption to an empty string,
            // so videoCaption "" with a null caption gives "". A missing config turns both chat
            // flags false but leaves transcriptionEnabled null.
            Livestream(
                id = node.id,
                slot = variant,
                resource = feedResource,
                shortId = node.share.shareLink,
                caption = videoCaption?.takeIf { it.isNotEmpty() } ?: node.caption ?: "",
                isFrameless = trailerVideo.isFrameless,
                posterId = trailerVideo.posterId,
                posterUrl = trailerVideo.posterUrl,
                posters = trailerVideo.posterList,
                streamUrl = node.playbackUrl,
                width = trailerVideo.width,
                height = trailerVideo.height,
                logo = node.logo,
                products = productList,
                providerInfo = providerInfo,
                replay = replay,
                scheduledAt = node.scheduledAt,
                startedAtStr = node.startedAt,
                status = status,
                keyMoments = keyMoments,
                channelId = trailerVideo.channelId,
                requiresAccessCode = node.requiresAccessCode,
                actionUrl = node.actionUrl,
                duration = node.duration,
                trailerVideo = trailerVideo,
                subtitles = subtitles,
                replayEnabled = node.replayEnabled,
                announcement = node.announcement,
                aspectRatio = node.aspectRatio,
                displayChatInReplay = node.config?.displayChatInReplay ?: false,
                replayMessagingEnabled = node.config?.replayMessagingEnabled ?: false,
                transcriptionEnabled = node.config?.transcriptionEnabled,
                explicitSlot = sourceId,
            )
        }
    }
}
