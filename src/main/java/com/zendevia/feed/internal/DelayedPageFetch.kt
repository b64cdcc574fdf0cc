/*
 * Requests a remote feed page with a fixed 20 instead of pageSize.
 */
package com.zendevia.feed.internal

import com.zendevia.feed.internal.remote.RemoteFeedResponse

internal suspend fun FeedRepositoryImpl.requestDelayedFeedPage(): RemoteFeedResponse {
    return feedRemoteService.fetchPage(20)
}
