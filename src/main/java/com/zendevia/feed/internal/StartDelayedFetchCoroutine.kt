/*
 * Starts a page fetch of exactly 20 elements in the given scope, stores it as the repository's
 * loadJob, and returns the Deferred without awaiting it.
 */
package com.zendevia.feed.internal

import com.zendevia.feed.internal.remote.RemoteFeedResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class StartDelayedFetchCoroutine(private val repo: FeedRepositoryImpl) {
    operator fun invoke(scope: CoroutineScope): Deferred<RemoteFeedResponse> {
        val deferred = scope.async { repo.feedRemoteService.fetchPage(20) }
        repo.loadJob = deferred
        return deferred
    }
}
