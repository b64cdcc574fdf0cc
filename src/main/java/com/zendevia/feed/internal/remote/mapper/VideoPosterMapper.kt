package com.zendevia.feed.internal.remote.mapper

/**
 * VideoMapper's poster mapper (MetadataMapper in Di.kt). VideoMapper builds the posters itself, so
 * nothing is called on it.
 */
internal class VideoPosterMapper
