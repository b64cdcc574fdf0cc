package com.zendevia.feed.internal

import com.zendevia.feed.internal.remote.RemoteFeedResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Launches a page request and an AdsFetchWithTimeout fetch concurrently in the scope, stores them
 * as loadJob and prefetchJob, and returns both Deferreds as a pair.
 */
internal fun FeedRepositoryImpl.startFetchJobs(scope: CoroutineScope): Pair<Deferred<RemoteFeedResponse>, Deferred<Boolean>> {
    val pageJob = scope.async { requestFeedPage() }
    loadJob = pageJob
    val adJob = scope.async { AdsFetchWithTimeout(this@startFetchJobs).fetch() }
    prefetchJob = adJob
    return pageJob to adJob
}
