package com.zendevia.feed.internal

import com.zendevia.feed.internal.remote.RemoteFeedResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Starts requestFeedPage asynchronously in the given scope, stores the Deferred in loadJob, and
 * returns it unawaited.
 */
internal fun FeedRepositoryImpl.startPageFetchJob(scope: CoroutineScope): Deferred<RemoteFeedResponse> {
    val job = scope.async { requestFeedPage() }
    loadJob = job
    return job
}
