package com.zendevia.feed.internal.remote.mapper

import com.zendevia.feed.FeedLogger

/**
 * Bundles the logger with the PollOptionMapper so both travel together.
 */
internal class PollOptionDependencies(
    val logger: FeedLogger,
    val pollOptionMapper: PollOptionMapper
)
