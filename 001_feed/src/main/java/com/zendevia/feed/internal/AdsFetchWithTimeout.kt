package com.zendevia.feed.internal

import kotlinx.coroutines.withTimeoutOrNull

internal class AdsFetchWithTimeout(private val repository: FeedRepositoryImpl) {
    suspend fun fetch(): Boolean {
        // Cleared first, so a timed-out fetch leaves no stale insertions.
        repository.pendingElementsByIndex.clear()

        // Seconds to milliseconds, e.g. 5 becomes 5000; 10000 when unset.
        val adsFetchTimeout = repository.adOption.adsFetchTimeoutInSeconds?.times(1000L) ?: 10000L
        val job = withTimeoutOrNull(adsFetchTimeout) {
            RmnAdsFetcher(repository).fetch()
        }
        // withTimeoutOrNull returns null on timeout, which gives false.
        return job == true
    }
}
