package com.zendevia.feed.internal

/**
 * The message outcomes of the org.json parser, with the message that the Gson parser gives for the
 * same case.
 */
internal val EmptyResponse = ParseError("Empty response")
internal val InvalidFeedType = ParseError("Wrong feed type")
internal val UnknownResponse = ParseError("Missing data")
internal val UnsupportedFeed = ParseError("Missing feed")
