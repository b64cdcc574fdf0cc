package com.zendevia.feed.internal.remote.mapper

/**
 * The thumbnail mapper that ProductUnitMapper is built with. Nothing is called on it.
 */
internal class ThumbnailMapper
