/*
 * A FeedMarker carrying only a text message, compared by value.
 */
package com.zendevia.feed.internal

internal data class Unknown(val message: String) : FeedMarker
