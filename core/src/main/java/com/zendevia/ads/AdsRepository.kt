package com.zendevia.ads

import com.zendevia.common.feed.FeedElement

/**
 * The ads the SDK mixes into feeds.
 */
interface AdsRepository {
    /**
     * Retail media ads to place between the feed's videos, keyed by their index in the feed.
     */
    suspend fun createRmnBetweenAdVideosFrom(): Map<Int, FeedElement>

    /**
     * The video ads that the VAST document [vastXml] describes for the channel.
     */
    suspend fun downloadVideoAds(channelId: String, vastXml: String): List<VideoAd>
}
