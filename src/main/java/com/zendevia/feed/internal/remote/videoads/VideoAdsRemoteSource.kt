package com.zendevia.feed.internal.remote.videoads

import com.zendevia.ads.AdsRepository
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.remote.toAdsVideo
import com.zendevia.feed.internal.remote.EndOfFeedResult
import com.zendevia.feed.internal.remote.ErrorResult
import com.zendevia.feed.internal.remote.FeedRemoteService
import com.zendevia.feed.internal.remote.NoNetworkResult
import com.zendevia.feed.internal.remote.RemoteFeedPage
import com.zendevia.feed.internal.remote.RemoteResult

internal class VideoAdsRemoteSource(
    private val channelId: String,
    private val xml: String,
    private val feedResource: FeedResource.VideoADs,
    private val networkMonitor: NetworkMonitor,
    private val adsRepository: AdsRepository,
    private val sourceName: String?
) : FeedRemoteService {

    override suspend fun fetchPage(page: Int): RemoteResult {
        // The network check runs first, so the repository is never called while offline.
        if (!networkMonitor.isNetworkAvailable()) {
            return NoNetworkResult
        }
        return try {
            val videos = adsRepository.downloadVideoAds(channelId, xml)
                .mapNotNull { it.toAdsVideo(feedResource, sourceName) }
            if (videos.isEmpty()) {
                EndOfFeedResult
            } else {
                // This page carries only ads, so it has no streams and a blank feed id.
                RemoteFeedPage(
                    nodes = emptyList(),
                    feedSource = feedResource,
                    feedKey = "",
                    feedElements = videos
                )
            }
        } catch (e: Exception) {
            // Any Exception from downloading or converting becomes ErrorResult instead of
            // propagating.
            ErrorResult(e)
        }
    }

    override suspend fun fetchNext(page: Int): RemoteResult {
        return EndOfFeedResult
    }
}
