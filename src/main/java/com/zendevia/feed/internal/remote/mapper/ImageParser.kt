package com.zendevia.feed.internal.remote.mapper

/**
 * The parser that ProductImageMapper is built with. Nothing is called on it.
 */
internal class ImageParser
