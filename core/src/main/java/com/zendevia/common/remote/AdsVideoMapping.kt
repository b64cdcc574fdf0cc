package com.zendevia.common.remote

import com.zendevia.ads.VideoAd
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Video
import com.zendevia.common.video.Badge

/**
 * The ad as a feed video with the AD badge, playing its media file; a tap leads to its click-through
 * URL. An ad without a media file gives null. [sourceName] becomes the video's source.
 */
fun VideoAd.toAdsVideo(feedResource: FeedResource.VideoADs, sourceName: String?): Video? {
    val fileUrl = mediaUrl?.takeIf { it.isNotBlank() } ?: return null
    return Video(
        id = id,
        source = sourceName.orEmpty(),
        feedResource = feedResource,
        shareLink = "",
        callToActionText = title.orEmpty(),
        isFrameless = false,
        videoPosterId = null,
        videoPosterUrl = "",
        videoFileUrl = fileUrl,
        videoWidth = width,
        videoHeight = height,
        videoResolution = null,
        products = emptyList(),
        creatorId = feedResource.channelId,
        requiresAccessCode = false,
        videoPosters = emptyList(),
        callToAction = null,
        videoDuration = durationInSeconds,
        badge = Badge.AD,
        engagementUrl = clickThroughUrl,
        hashtags = emptyList(),
        interactions = emptyList(),
        subtitles = emptyList(),
        contentGenerationType = null,
        ctaButtonType = null,
        refVideoId = null,
        externalMedia = null,
        analyticsSource = null,
        generationType = null,
    )
}
