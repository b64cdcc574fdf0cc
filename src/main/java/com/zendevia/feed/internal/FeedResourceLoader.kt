/*
 * Chooses a repository fetch from the runtime type of feedResource: SingleContent fetches the
 * first page, VideoADs the next page, and any other value a page with ads.
 */
package com.zendevia.feed.internal

import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.FeedResult

internal class FeedResourceLoader(
    private val repository: FeedRepositoryImpl
) {
    suspend fun load(): FeedResult {
        return when (repository.feedResource) {
            is FeedResource.SingleContent -> repository.fetchFirstPage()
            is FeedResource.VideoADs -> repository.fetchNextPage()
            else -> repository.fetchPageWithAds()
        }
    }
}
