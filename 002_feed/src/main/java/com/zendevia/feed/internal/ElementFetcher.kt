package com.zendevia.feed.internal

internal class ElementFetcher(
    private val repository: FeedRepositoryImpl
) {
    /**
     * Each call requests one page sized by repository.pageSize.
     */
    suspend fun fetch() = repository.feedRemoteService.fetchFeedElements(repository.pageSize)
}
