package com.zendevia.feed.internal

/**
 * executeQuery turns this marker into an ErrorResult carrying the same message.
 */
internal data class ParseError(val message: String) : FeedMarker
