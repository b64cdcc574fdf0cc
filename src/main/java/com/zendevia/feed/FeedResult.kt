/*
 * Models a feed load outcome: success, a general or no-connection error, or end of feed.
 */
package com.zendevia.feed

sealed interface FeedResult {
    object Success : FeedResult

    sealed interface Error : FeedResult {
        class GeneralError(val e: Exception? = null) : Error

        object NoInternetConnectionError : Error
    }

    object EndOfFeed: FeedResult
}
