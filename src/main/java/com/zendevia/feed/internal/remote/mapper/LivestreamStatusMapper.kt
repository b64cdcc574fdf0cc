package com.zendevia.feed.internal.remote.mapper

/**
 * The status mapper of FeedItemMappers. FeedElementMapper maps the status itself, so nothing is
 * called on it.
 */
internal class LivestreamStatusMapper
