/*
 * Copies each RMN ad entry into the repository's pendingElements by key, so a repeated key
 * overwrites the earlier entry, and always returns true.
 */
package com.zendevia.feed.internal

internal class RmnAdsFetcher(private val repository: FeedRepositoryImpl) {
    suspend fun fetch(): Boolean {
        // Populate RMN Ads
        repository.adsRepository.createRmnBetweenAdVideosFrom().forEach {
            repository.pendingElements[it.key] = it.value
        }
        return true
    }
}
