package com.zendevia.feed.internal

import com.zendevia.feed.internal.remote.FeedRemoteResult

internal suspend fun FeedRepositoryImpl.requestDelayedFeedPage(): FeedRemoteResult {
    // Fixed page size of 20, independent of pageSize.
    return feedRemoteService.fetchPage(20)
}
