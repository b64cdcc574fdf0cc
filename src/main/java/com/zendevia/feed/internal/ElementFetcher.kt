/*
 * Requests the next page, sized by repository.pageSize, from the remote service.
 */
package com.zendevia.feed.internal

internal class ElementFetcher(
    private val repository: FeedRepositoryImpl
) {
    suspend operator fun invoke() = repository.feedRemoteService.fetchNext(repository.pageSize)
}
