package com.zendevia.feed.internal

/**
 * 002's names for the parse outcomes that 001 declares: FeedMarker and its implementations. The
 * message outcomes are ParseError, with the message the Gson parser gives for the same case.
 */
typealias FeedQuery = FeedMarker
typealias FeedNotFound = AlternateFeedMarker
typealias EmptyFeed = DefaultFeedMarker
internal typealias UnknownError = ParseError

internal val EmptyResponse = ParseError("Empty response")
internal val InvalidFeedType = ParseError("Wrong feed type")
internal val UnknownResponse = ParseError("Missing data")
internal val UnsupportedFeed = ParseError("Missing feed")
