package com.zendevia.common.hydration

import com.zendevia.common.product.Product

/**
 * Refreshes feed products (prices, stock, units) from the host's own catalogue.
 */
interface FeedProductsHydrator {
    val isEnabled: Boolean

    /**
     * Returns the hydrated products; [selectedProductUnitIds] are the units that feed elements
     * have selected, so that their data is fetched too.
     */
    suspend fun hydrateProducts(
        products: List<Product>,
        selectedProductUnitIds: Set<String> = emptySet(),
    ): List<Product>
}
