package com.zendevia.feed.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class StartFetchCoroutine(private val repo: FeedRepositoryImpl) {
    /**
     * Both requests start without being awaited and run concurrently, and each Deferred is
     * recorded on the repository.
     */
    operator fun invoke(scope: CoroutineScope): Pair<Deferred<Result<List<FeedElementModel>>>, Deferred<AdsResult>> {
        val pageDeferred = scope.async { repo.feedRemoteService.fetchPage(repo.pageSize) }
        repo.loadJob = pageDeferred
        val adsDeferred = scope.async { AdsFetchWithTimeout(repo).invoke() }
        repo.prefetchJob = adsDeferred
        return pageDeferred to adsDeferred
    }
}
