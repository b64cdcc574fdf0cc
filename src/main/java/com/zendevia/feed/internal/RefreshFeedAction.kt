/*
 * Refreshes the feed by running a RemotePageLoader load as the current loadMoreJob and turning its
 * response into a FeedResult. Failures map to error results, and a missing feed clears the cache
 * and reloads it. A page is mapped, filtered, merged into the cached items, then subscribed and
 * hydrated.
 */
package com.zendevia.feed.internal

import com.zendevia.common.feed.FeedElement
import com.zendevia.feed.FeedResult
import com.zendevia.feed.internal.remote.EndOfFeedResult
import com.zendevia.feed.internal.remote.FailureResult
import com.zendevia.feed.internal.remote.NetworkUnavailable
import com.zendevia.feed.internal.remote.RemoteFeedNotFound
import com.zendevia.feed.internal.remote.RemoteFeedPage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun FeedRepositoryImpl.refreshFeedAction(
    scope: CoroutineScope
): FeedResult {
    // Any earlier load is cancelled before the new job is stored, so loadMoreJob names the latest
    // refresh.
    loadMoreJob?.cancel()
    loadMoreJob = null
    val newLoadMoreJob = scope.async { RemotePageLoader(this@refreshFeedAction).load() }
    loadMoreJob = newLoadMoreJob

    return when (val response = newLoadMoreJob.await()) {
        is FailureResult -> FeedResult.Error.GeneralError(response.error)
        is EndOfFeedResult -> FeedResult.EndOfFeed
        is RemoteFeedNotFound -> {
            // If another refresh replaced loadMoreJob during the await, this stale result reports
            // Success and leaves the cache untouched.
            if (newLoadMoreJob != loadMoreJob) return FeedResult.Success
            localCache.getItems().value = emptyList()
            localCache.setSelectedIndex(-1)
            getFeedElements() // Clean the feed and load it again
        }

        is NetworkUnavailable -> FeedResult.Error.NoInternetConnectionError
        is RemoteFeedPage -> {
            if(newLoadMoreJob != loadMoreJob) return FeedResult.Success
            // Nodes the mapper turns into null are dropped; primaryKeys and secondaryKeys pair
            // with nodes by index and give null where they run short.
            val feedElements = response.nodes.flatMapIndexed { index, node ->
                val element = nodeMapper.map(
                    node = node,
                    feedResource = response.feedSource,
                    variant = response.feedKey,
                    sourceId = response.primaryKeys.getOrNull(index),
                    videoCaption = response.secondaryKeys.getOrNull(index)
                )
                if (element == null) emptyList() else listOf(element)
            }
            val feedElementsWithoutUnplayables = filterPlayableElements(feedElements)
            // Null padding puts new elements after the cached ones, e.g. 3 cached items place the
            // first new element at index 3.
            val elements = mutableListOf<FeedElement?>().apply {
                val itemsSize = localCache.getItems().value.size
                // One null slot for every element already in the cache
                addAll((0 until itemsSize).map { null })
                addAll(feedElementsWithoutUnplayables)
            }
            insertPendingFeedElements(elements, true)
            // Removing the padding leaves only the elements this refresh adds.
            val finalElements = elements.filterNotNull()
            // The linked set keeps the cached order first and drops new elements equal to ones
            // already cached.
            localCache.getItems().update { current ->
                mutableSetOf<FeedElement>().also {
                    it.addAll(current)
                    it.addAll(finalElements)
                }.toList()
            }
            logger.v("FeedRepo -> Size of the new list: ${finalElements.size}")
            // Subscriptions run on the main dispatcher, without redispatch when already on it.
            withContext(Dispatchers.Main.immediate) {
                subscribeLiveStreams(finalElements)
            }
            hydrateProducts(finalElements)

            FeedResult.Success
        }
    }
}
