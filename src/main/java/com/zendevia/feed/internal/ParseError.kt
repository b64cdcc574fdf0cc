package com.zendevia.feed.internal

/**
 * executeQuery turns this marker into a FailureResult carrying the same message.
 */
internal data class ParseError(val message: String) : FeedMarker
