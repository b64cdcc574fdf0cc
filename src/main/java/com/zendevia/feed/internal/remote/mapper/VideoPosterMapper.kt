package com.zendevia.feed.internal.remote.mapper

/**
 * VideoMapper's poster mapper. VideoMapper builds the posters itself, so nothing is called on it.
 */
internal class VideoPosterMapper
