/*
 * Defines the contract for the feed's data source: the loaded elements and the current position
 * are exposed as StateFlows, paging is done by suspend calls, and the remaining members look up,
 * reposition or patch elements by index or id, including livestream status, payload and hydrated
 * products.
 */
package com.zendevia.feed

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.common.product.Product

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

internal interface FeedRepository {
    val feedElements: StateFlow<List<FeedElement>>
    val currentFeedElementIndex: StateFlow<Int>

    /**
     * Both paging calls report their outcome as a FeedResult, which callers branch on: Success, an
     * Error subtype, or EndOfFeed.
     */
    suspend fun getFeedElements(): FeedResult
    suspend fun getMoreFeedElements(): FeedResult

    fun getFeedElementIndex(feedElement: FeedElement): Int
    fun setCurrentFeedElementIndex(feedElement: FeedElement)

    fun getCurrentFeedElement(includingAds: Boolean = false): FeedElement?
    fun getFeedElementAtIndex(index: Int): FeedElement?
    fun currentFeedElementHasNext(): Boolean
    fun currentFeedElementHasPrevious(): Boolean

    fun updateStreamablePayload(
        streamableId: String,
        newPayload: MultihostLivestreamProviderPayload,
    )

    fun updateStreamableStatus(
        streamableId: String,
        newStatus: LivestreamStatus?,
        newReplay: LivestreamReplay?,
    )

    fun clearData()
    fun cancelJob()

    fun getFeedElementById(streamableId: String): FeedElement?

    fun updateFeedElementsProducts(updates: Map<String, List<Product>>)

    fun getProductHydrationResults(): SharedFlow<Map<String, List<Product>>>

    fun getHydratedProducts(elementId: String): List<Product>?

    fun isPageHydrationEnabled(): Boolean
}
