/*
 * Fetches hydrated products, then for each feed element swaps in the hydrated version of each
 * product while keeping its internalId and selectedProductUnitId. The resulting lists, keyed by
 * element id, are stored in the repository's hydratedProducts before being emitted. Any other
 * failure is only logged.
 */
package com.zendevia.feed.internal

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.hydration.FeedProductsHydrator
import com.zendevia.common.product.Product
import java.util.concurrent.CancellationException

internal class HydrateProductsJob(
    private val hydrator: FeedProductsHydrator,
    private val products: List<Product>,
    private val productIds: Set<String>,
    private val feedElements: List<FeedElement>,
    private val feedRepository: FeedRepositoryImpl
) {
    suspend fun run() {
        try {
            val hydratedProducts = hydrator.hydrateProducts(products, productIds)
            // A product missing from the hydrated result keeps its base version, and with
            // duplicate ids the last hydrated entry wins.
            val hydratedById = hydratedProducts.associateBy { it.id }
            val result: MutableMap<String, List<Product>> = mutableMapOf()
            feedElements.forEach { element ->
                val updatedProducts = element.products.map { baseProduct ->
                    hydratedById[baseProduct.id]?.copy(
                        internalId = baseProduct.internalId,
                        selectedProductUnitId = baseProduct.selectedProductUnitId
                    ) ?: baseProduct
                }
                result[element.id] = updatedProducts
            }
            feedRepository.hydratedProducts.putAll(result)
            feedRepository.mutableProductHydrationResults.emit(result)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            feedRepository.logger.e("FeedRepo -> Product hydration failed: ${e.message}")
        }
    }
}
