package com.zendevia.feed.internal.remote

/**
 * The feed API behind every FeedResource kind: the first page, then the page after the last one
 * fetched.
 */
interface FeedApi {
    suspend fun fetchPage(page: Int): RemoteFeedResponse
    suspend fun fetchNext(page: Int): RemoteFeedResponse
}
