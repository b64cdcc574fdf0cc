/*
 * Serves video ads as a one-page feed. fetchPage checks connectivity, downloads ads for the
 * channel and XML, converts each one to a feed element, and returns a page, an end-of-feed marker
 * or a failure. fetchNext always returns end of feed, so there is never a second page.
 */
package com.zendevia.feed.internal.remote.videoads

import com.zendevia.ads.AdsRepository
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.remote.toAdsVideo
import com.zendevia.feed.internal.remote.EndOfFeedResult
import com.zendevia.feed.internal.remote.FailureResult
import com.zendevia.feed.internal.remote.FeedApi
import com.zendevia.feed.internal.remote.NetworkUnavailable
import com.zendevia.feed.internal.remote.RemoteFeedPage
import com.zendevia.feed.internal.remote.RemoteFeedResponse

internal class VideoAdsRemoteSource(
    private val channelId: String,
    private val xml: String,
    private val feedResource: FeedResource.VideoADs,
    private val networkMonitor: NetworkMonitor,
    private val adsRepository: AdsRepository,
    private val sourceName: String?
) : FeedApi {

    /**
     * The page argument is not read, so every call downloads the same set again.
     */
    override suspend fun fetchPage(page: Int): RemoteFeedResponse {
        if (!networkMonitor.isNetworkAvailable()) {
            return NetworkUnavailable
        }
        return try {
            val videos = adsRepository.downloadVideoAds(channelId, xml)
                .mapNotNull { it.toAdsVideo(feedResource, sourceName) }
            // If every downloaded ad fails conversion, mapNotNull leaves an empty list and the
            // result is end of feed rather than an empty page.
            if (videos.isEmpty()) {
                EndOfFeedResult
            } else {
                RemoteFeedPage(
                    nodes = emptyList(),
                    feedSource = feedResource,
                    feedKey = "",
                    feedElements = videos
                )
            }
        } catch (e: Exception) {
            // Any Exception from downloading or converting becomes FailureResult instead of
            // propagating.
            FailureResult(e)
        }
    }

    override suspend fun fetchNext(page: Int): RemoteFeedResponse {
        return EndOfFeedResult
    }
}
