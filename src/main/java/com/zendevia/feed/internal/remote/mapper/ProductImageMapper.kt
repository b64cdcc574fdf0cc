package com.zendevia.feed.internal.remote.mapper

/**
 * The product image mapper. ProductMapper builds the images itself, so nothing is called on it.
 */
internal class ProductImageMapper(
    private val imageParser: ImageParser,
)
