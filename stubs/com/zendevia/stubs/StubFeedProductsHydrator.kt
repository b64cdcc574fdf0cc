// Stand-in for the host app's FeedProductsHydrator (its product catalogue).
package com.zendevia.stubs

import com.zendevia.common.hydration.FeedProductsHydrator
import com.zendevia.common.product.Money
import com.zendevia.common.product.Product
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Gives every unit of a product the price that [pricesByProductId] holds for its id; other
 * products come back unchanged. [requests] records each call's products and selected unit ids.
 */
class StubFeedProductsHydrator(
    override var isEnabled: Boolean = true,
    var pricesByProductId: Map<String, Money> = emptyMap(),
) : FeedProductsHydrator {
    val requests = CopyOnWriteArrayList<Pair<List<Product>, Set<String>>>()

    override suspend fun hydrateProducts(products: List<Product>, selectedProductUnitIds: Set<String>): List<Product> {
        requests.add(products to selectedProductUnitIds)
        return products.map { product ->
            val price = pricesByProductId[product.id] ?: return@map product
            product.copy(units = product.units.map { it.copy(price = price) })
        }
    }
}
