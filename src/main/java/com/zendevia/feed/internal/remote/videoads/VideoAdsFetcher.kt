/*
 * Serves video ads as one feed page. fetchPage checks connectivity, downloads ads for the channel
 * and XML payload from the ads repository, converts them to feed videos and wraps them in a
 * PageResult. fetchNext always reports the end of the feed, and neither method reads its page
 * number.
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
import com.zendevia.feed.internal.remote.PageResult
import com.zendevia.feed.internal.remote.RemoteFeedResponse

class VideoAdsFetcher(
    private val channelId: String,
    private val xml: String,
    private val feedResource: FeedResource.VideoADs,
    private val networkMonitor: NetworkMonitor,
    private val adsRepository: AdsRepository,
    private val sourceName: String?
) : FeedApi {

    override suspend fun fetchPage(page: Int): RemoteFeedResponse {
        // Returns before any download when offline, so the repository is not called without a
        // network.
        if (!networkMonitor.isNetworkAvailable()) return NetworkUnavailable

        return try {
            // Download response and extract ads
            val videoAds = adsRepository.downloadVideoAds(channelId, xml)

            // Ads that toAdsVideo maps to null are dropped; if every ad is dropped, the page
            // counts as the end of the feed.
            val videos = videoAds.mapNotNull { it.toAdsVideo(feedResource, sourceName) }

            if (videos.isNotEmpty()) {
                PageResult(
                    emptyList(),
                    null,
                    feedResource,
                    "",
                    videos,
                    null,
                    emptyList()
                )
            } else {
                EndOfFeedResult
            }
        } catch (e: Exception) {
            // Any Exception from the download or the conversion becomes a FailureResult instead of
            // propagating to the caller.
            FailureResult(e)
        }
    }

    override suspend fun fetchNext(page: Int): RemoteFeedResponse {
        return EndOfFeedResult
    }
}
