package com.zendevia.feed.internal

import kotlinx.coroutines.withTimeoutOrNull

internal class AdsFetchWithTimeout(
    private val repository: FeedRepositoryImpl
) {
    // Fetches RMN ads within a configurable timeout window.
    // The timeout is taken from repository.adOption and defaults to 10 seconds.
    // On timeout, this operation simply returns false without throwing.
    suspend fun fetch(): Boolean {
        // Clear any previously queued ad elements before attempting new fetch
        repository.pendingElements.clear()
        // Resolve timeout from ad options (adsFetchTimeoutInSeconds) with default
        val timeoutInSeconds = repository.adOption.adsFetchTimeoutInSeconds?.toLong() ?: 10L
        // For example, 5 seconds gives 5000 ms, and a missing option gives 10000 ms.
        val timeoutMillis = timeoutInSeconds * 1000L

        // Returns null on timeout, allowing safe fallback behavior
        val result = withTimeoutOrNull(timeoutMillis) {
            // Fetch ad elements (e.g., RMN-based placements) from ad repository
            val adsMap =
                repository.adsRepository.createRmnBetweenAdVideosFrom()
            // Populate the pending elements with the fetched ads
            adsMap.forEach { (element, adsContentType) ->
                repository.pendingElements[element] = adsContentType
            }
            true
        }

        // Returns false only on timeout. An exception from the ads fetch is not caught here and
        // reaches the caller.
        return result ?: false
    }
}
