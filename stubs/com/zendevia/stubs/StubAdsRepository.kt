// Stand-in for the SDK's AdsRepository (the ad server: retail media ads and VAST video ads).
package com.zendevia.stubs

import com.zendevia.ads.AdsRepository
import com.zendevia.ads.VideoAd
import com.zendevia.common.feed.FeedElement

/**
 * Serves the ads the run gives: [rmnAds] by feed index, [videoAdsByChannel] by channel id (the VAST
 * document is not read). None by default.
 */
class StubAdsRepository(
    var rmnAds: Map<Int, FeedElement> = emptyMap(),
    var videoAdsByChannel: Map<String, List<VideoAd>> = emptyMap(),
) : AdsRepository {
    override suspend fun createRmnBetweenAdVideosFrom(): Map<Int, FeedElement> = rmnAds

    override suspend fun downloadVideoAds(channelId: String, vastXml: String): List<VideoAd> =
        videoAdsByChannel[channelId].orEmpty()
}
