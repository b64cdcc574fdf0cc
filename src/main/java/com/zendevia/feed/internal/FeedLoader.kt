package com.zendevia.feed.internal

import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.FeedResult

internal class FeedLoader(
    private val repository: FeedRepositoryImpl
) {
    // Picks the fetch operation based on the type of the feed resource.
    suspend fun load(): FeedResult {
        val resource = repository.feedResource

        // SingleContent and VideoADs have their own fetch paths. Every other resource type,
        // including any added later, goes to fetchPageWithAds.
        return when (resource) {
            is FeedResource.SingleContent -> repository.fetchFirstPage()
            is FeedResource.VideoADs -> repository.fetchNextPage()
            else -> repository.fetchPageWithAds()
        }
    }
}
