package com.zendevia.feed.internal

import com.zendevia.feed.internal.remote.RemoteFeedResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Starts requestDelayedFeedPage in the given scope, records the Deferred as loadJob, and returns
 * it unawaited for the caller.
 */
internal fun FeedRepositoryImpl.startDelayedPageFetch(scope: CoroutineScope): Deferred<RemoteFeedResponse> {
    val job = scope.async { requestDelayedFeedPage() }
    loadJob = job
    return job
}
