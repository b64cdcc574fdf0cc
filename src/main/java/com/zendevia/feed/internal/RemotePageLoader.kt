/*
 * Fetches the next remote page using the repository's pageSize.
 */
package com.zendevia.feed.internal

internal class RemotePageLoader(
    private val repository: FeedRepositoryImpl
) {
    suspend fun load() =
        repository.feedRemoteService.fetchNext(repository.pageSize)
}
