/*
 * A FeedMarker with no fields, shared through the static INSTANCE.
 */
package com.zendevia.feed.internal;

public final class FeedNotFound implements FeedMarker {
    public static final FeedNotFound INSTANCE = new FeedNotFound();
}
