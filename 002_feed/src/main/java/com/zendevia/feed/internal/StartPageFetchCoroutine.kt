package com.zendevia.feed.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class StartPageFetchCoroutine(private val repo: FeedRepositoryImpl) {
    /**
     * The fetch is started but not awaited, and repo.loadJob is replaced by the new Deferred.
     */
    operator fun invoke(scope: CoroutineScope): Deferred<Result<List<FeedElementModel>>> {
        val deferred = scope.async { repo.feedRemoteService.fetchPage(repo.pageSize) }
        repo.loadJob = deferred
        return deferred
    }
}
