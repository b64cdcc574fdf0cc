package com.zendevia.feed.internal;

/**
 * Holds no state, so the shared INSTANCE serves every use.
 */
public final class AlternateFeedMarker implements FeedMarker {
    public static final AlternateFeedMarker INSTANCE = new AlternateFeedMarker();
}
