/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.zendevia.feed.internal;

public interface FeedMarker {
}
