package com.zendevia.feed.internal

/**
 * A FeedMarker outcome that carries only a message and no feed data.
 */
internal data class WrongQuery(val message: String) : FeedMarker
