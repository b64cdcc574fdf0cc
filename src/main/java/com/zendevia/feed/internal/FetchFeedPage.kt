/*
 * Requests a remote feed page using the repository's pageSize.
 */
package com.zendevia.feed.internal

import com.zendevia.feed.internal.remote.RemoteFeedResponse

internal suspend fun FeedRepositoryImpl.requestFeedPage(): RemoteFeedResponse {
    return feedRemoteService.fetchPage(pageSize)
}
