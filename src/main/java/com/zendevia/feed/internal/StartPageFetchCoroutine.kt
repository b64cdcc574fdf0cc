/*
 * Starts one page fetch of repo.pageSize elements in the given scope, stores it as loadJob in
 * place of any earlier reference, and returns it unawaited.
 */
package com.zendevia.feed.internal

import com.zendevia.feed.internal.remote.RemoteFeedResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class StartPageFetchCoroutine(private val repo: FeedRepositoryImpl) {
    operator fun invoke(scope: CoroutineScope): Deferred<RemoteFeedResponse> {
        val deferred = scope.async { repo.feedRemoteService.fetchPage(repo.pageSize) }
        repo.loadJob = deferred
        return deferred
    }
}
