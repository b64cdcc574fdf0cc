package com.zendevia.feed.internal.remote.mapper

import com.zendevia.common.product.ProductImage

/**
 * Orders product images by position, lowest first; images without a position come last.
 */
internal class ProductImageComparator : Comparator<ProductImage> {
    override fun compare(first: ProductImage, second: ProductImage): Int =
        compareValues(first.position ?: Int.MAX_VALUE, second.position ?: Int.MAX_VALUE)
}
