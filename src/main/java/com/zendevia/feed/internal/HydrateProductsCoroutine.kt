/*
 * Hydrates the products of a batch of feed elements, stores each element's resulting product list
 * in the repository's map and emits it on the results flow. Only after both steps succeed are the
 * elements' ids added to the hydrated set. Products the hydrator did not return keep their
 * original values.
 */
package com.zendevia.feed.internal

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.hydration.FeedProductsHydrator
import com.zendevia.common.product.Product
import kotlinx.coroutines.CancellationException

internal class HydrateProductsCoroutine(
    private val hydrator: FeedProductsHydrator,
    private val products: List<Product>,
    private val elements: List<FeedElement>,
    private val repo: FeedRepositoryImpl,
) {
    suspend operator fun invoke() {
        try {
            val resultProducts = hydrator.hydrateProducts((products))
            // If the hydrator returns a product id more than once, the last one wins.
            val hydratedProductsById: Map<String?, Product> = resultProducts.associateBy { it.id }

            // Products with a null id or no hydrated match stay as given. For example, if an
            // element holds p1 and p2 and only p1 came back, its list becomes [hydrated p1, p2].
            // If two elements share an id, the later one wins.
            val hydratedResultsById = elements.associate { element ->
                element.id to element.products.map { product ->
                    product.id?.let { hydratedProductsById[it] } ?: product
                }
            }

            repo.hydratedProducts.putAll(hydratedResultsById)
            repo.mutableProductHydrationResults.emit(hydratedResultsById)
        } catch (exception: CancellationException) {
            // Cancellation propagates. Any other failure is logged, and the elements stay unmarked.
            throw exception
        } catch (exception: Exception) {
            repo.logger.e("FeedRepo -> Product hydration failed: ${exception.message}")
            return
        }
        // Any failure while adding the ids is swallowed, so hydration still counts as published.
        try {
            repo.hydratedElementIds.addAll(elements.map { it.id })
        } catch (exception: Exception) {
            // Do nothing
        }
    }
}
