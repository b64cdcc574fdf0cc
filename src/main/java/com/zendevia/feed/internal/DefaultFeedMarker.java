package com.zendevia.feed.internal;

/**
 * Holds no state, so the shared INSTANCE serves every use.
 */
public final class DefaultFeedMarker implements FeedMarker {
    public static final DefaultFeedMarker INSTANCE = new DefaultFeedMarker();
}
