/*
 * A FeedMarker with no fields, shared through the static INSTANCE.
 */
package com.zendevia.feed.internal;

public final class EmptyFeed implements FeedMarker {
    public static final EmptyFeed INSTANCE = new EmptyFeed();
}
