/*
 * Converts one remote video payload into the domain Video by combining caller-supplied context
 * (feed resource, variant, badge, analytics source, call-to-action text) with fields read from the
 * payload. Products, the call to action, interactions and subtitles are passed to the injected
 * mappers. The choice of video file URL and the poster aspect ratios are worked out inline. Each
 * nullable list in the payload becomes an empty list, so a missing section still yields a Video.
 */
package com.zendevia.feed.internal.remote.mapper

import android.os.Build
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Video
import com.zendevia.common.pickPoster
import com.zendevia.common.pickPosterList
import com.zendevia.common.video.Badge
import com.zendevia.common.video.ExternalMedia
import com.zendevia.common.video.ExternalMediaSource
import com.zendevia.common.video.VideoPoster
import com.zendevia.feed.internal.remote.model.InteractionRemoteModel
import com.zendevia.feed.internal.remote.model.VideoRemoteModel

internal class VideoMapper(
    private val videoPosterMapper: VideoPosterMapper,
    private val productMapper: ProductMapper,
    private val callToActionMapper: CallToActionMapper,
    private val interactionMapper: PollOptionDependencies,
    private val subtitleMapper: SubtitleMapper,
) {

    fun toVideo(
        video: VideoRemoteModel,
        feedResource: FeedResource,
        variant: String,
        badge: Badge?,
        analyticsSource: String?,
        callToActionText: String?,
    ): Video {

        val videoFiles = video.videoFiles.orEmpty()
        // The codec order depends on the running API level: at 36 or above h264 is tried first and
        // hevc second, and below it the order is reversed.
        val (firstPreferredFormat, secondPreferredFormat) = if (Build.VERSION.SDK_INT >= 36 /* Build.VERSION_CODES.BAKLAVA */) {
            "h264" to "hevc"
        } else {
            "hevc" to "h264"
        }
        // The second format is used only when no file has the first. For example, below API 36
        // with files [h264 → A, hevc → B] the result is B, and with neither format present it is
        // null.
        val videoFileUrl = videoFiles.firstOrNull { it.format == firstPreferredFormat }?.fileUrl
            ?: videoFiles.firstOrNull { it.format == secondPreferredFormat }?.fileUrl
        val isFrameless = video.videoType == "frameless"
        // A null or empty caller text falls back to the video caption, and to an empty string if
        // the caption is also absent.
        val displayCallToActionText = callToActionText?.takeIf { it.isNotEmpty() } ?: video.caption.orEmpty()

        val videoPosters = video.videoPosters?.map {
            val ratio = when {
                // Pixel dimensions take priority over the aspect ratio string, so a 1000×2000
                // poster gives 0.5. A zero height skips this branch, which avoids dividing by
                // zero.
                it.width != null && it.height != null && it.height != 0 ->
                    it.width.toDouble() / it.height

                else -> it.aspectRatio
                    ?.let { aspectRatio ->
                        try {
                            // The string is expected as "w:h", so "16:9" gives about 1.78. A
                            // missing string, a wrong number of parts, a zero height or a
                            // non-numeric part all give 0.5625.
                            val parts = aspectRatio.split(":")
                            if (parts.size == 2) {
                                val w = parts[0].trim().toDouble()
                                val h = parts[1].trim().toDouble()
                                if (h != 0.0) w / h else 0.5625
                            } else 0.5625
                        } catch (e: NumberFormatException) {
                            0.5625
                        }
                    } ?: 0.5625
            }
            VideoPoster(
                id = it.id,
                format = it.format,
                url = it.url,
                aspectRatio = ratio
            )
        }.orEmpty()

        // The check uses the raw remote list, not the mapped one. When there are no posters, the
        // thumbnail URL is used with a null id and format.
        val videoPoster = if(video.videoPosters.isNullOrEmpty()) VideoPoster(id = null, format = null, url = video.thumbnailUrl)
        else videoPosters.pickPoster(video.thumbnailUrl)

        val videoPosterList = videoPosters.pickPosterList(video.thumbnailUrl)

        val products = video.products
            ?.flatMap { productMapper.mapSelectedProducts(it) }
            .orEmpty()

        // A missing call to action stays null instead of being mapped.
        val callToAction = video.callToAction?.let(callToActionMapper::toDomain)

        val interactions = video.interactions
            ?.mapNotNull { interaction ->
                when (interaction) {
                    is InteractionRemoteModel.Poll -> {
                        interactionMapper.toDomain(interaction)
                    }

                    is InteractionRemoteModel.Question -> {
                        interactionMapper.toDomain(interaction)
                    }

                    // Unknown interaction types are logged and return null, and mapNotNull then
                    // drops them from the list.
                    InteractionRemoteModel.Unknown -> {
                        interactionMapper.logger.e("Unknown interaction type")
                        null
                    }
                }
            }.orEmpty()

        val subtitles = video.subtitles
            ?.map { subtitleMapper.toDomain(it) }
            .orEmpty()
        val externalMedia = video.externalMedia?.let {
            // The source string goes through ExternalMediaSource.fromString, while username and
            // url are passed unchanged.
            ExternalMedia(it.username, it.url, ExternalMediaSource.fromString(it.source))
        }

        return Video(
            id = video.id,
            source = variant,
            feedResource = feedResource,
            shareLink = video.share.shareLink,
            callToActionText = displayCallToActionText,
            isFrameless = isFrameless,
            videoPosterId = videoPoster.id,
            videoPosterUrl = videoPoster.url,
            videoFileUrl = videoFileUrl,
            videoWidth = video.width,
            videoHeight = video.height,
            videoResolution = video.logo,
            products = products,
            creatorId = video.creator?.id,
            requiresAccessCode = video.requiresAccessCode,
            videoPosters = videoPosterList,
            callToAction = callToAction,
            videoDuration = video.duration,
            badge = badge,
            engagementUrl = video.engagementUrl,
            hashtags = video.hashtags ?: emptyList(),
            interactions = interactions,
            subtitles = subtitles,
            contentGenerationType = null,
            ctaButtonType = video.ctaButtonType,
            refVideoId = video.refVideoId,
            externalMedia = externalMedia,
            analyticsSource = analyticsSource,
            generationType = video.contentGenerationType,
        )
    }

}
