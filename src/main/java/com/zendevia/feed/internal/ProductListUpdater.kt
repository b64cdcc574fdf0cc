/*
 * Builds a copy of a feed element whose product list is replaced, for use as a plain function over
 * feed elements.
 */
package com.zendevia.feed.internal

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.product.Product

internal class ProductListUpdater(val replacementProducts: List<Product>) : Function1<FeedElement, FeedElement> {
    /**
     * Each branch calls copy, so the input is left unchanged and every result holds the same
     * replacementProducts list.
     */
    override fun invoke(element: FeedElement): FeedElement = when (element) {
        is Video -> element.copy(products = replacementProducts)
        is Livestream -> element.copy(products = replacementProducts)
    }
}
