/*
 * Starts a page fetch and an ads fetch concurrently in the given scope, stores them as loadJob and
 * prefetchJob, and returns both Deferreds unawaited for the caller to combine.
 */
package com.zendevia.feed.internal

import com.zendevia.feed.internal.remote.RemoteFeedResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class StartFetchCoroutine(private val repo: FeedRepositoryImpl) {
    operator fun invoke(scope: CoroutineScope): Pair<Deferred<RemoteFeedResponse>, Deferred<Boolean>> {
        val pageDeferred = scope.async { repo.feedRemoteService.fetchPage(repo.pageSize) }
        repo.loadJob = pageDeferred
        val adsDeferred = scope.async { AdsFetchWithTimeout(repo).fetch() }
        repo.prefetchJob = adsDeferred
        return pageDeferred to adsDeferred
    }
}
