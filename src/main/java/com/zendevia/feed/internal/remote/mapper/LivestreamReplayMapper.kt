package com.zendevia.feed.internal.remote.mapper

/**
 * The replay mapper of FeedItemMappers. FeedElementMapper builds the replay itself, so nothing is
 * called on it.
 */
internal class LivestreamReplayMapper
