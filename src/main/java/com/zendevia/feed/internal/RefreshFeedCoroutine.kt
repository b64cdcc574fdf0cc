/*
 * Runs one feed fetch through ElementFetcher, tracked as the repository's moreJob, and turns the
 * remote result into a FeedResult. Only the request still stored in moreJob may change the cache.
 * A page is mapped, filtered and merged after the cached items, then passed on for live-stream
 * subscription and product hydration. A not-found result clears the cache and reloads.
 */
package com.zendevia.feed.internal

import com.zendevia.feed.FeedResult
import com.zendevia.feed.internal.remote.RemoteFeedNotFound
import com.zendevia.feed.internal.remote.EndOfFeedResult
import com.zendevia.feed.internal.remote.FailureResult
import com.zendevia.feed.internal.remote.NetworkUnavailable
import com.zendevia.feed.internal.remote.PageResult
import com.zendevia.common.feed.FeedElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.update

internal class RefreshFeedCoroutine(private val repo: FeedRepositoryImpl) {
    suspend operator fun invoke(scope: CoroutineScope): FeedResult {
        // Cancels the fetch tracked in moreJob so it does not keep running alongside this one.
        repo.moreJob?.cancel()
        repo.moreJob = null

        val currentRequestDeferred = scope.async {
            ElementFetcher(repo).invoke()
        }
        // Stored so the identity checks below can tell whether a later call has replaced this
        // request.
        repo.moreJob = currentRequestDeferred

        // A null from awaitUnlessCancelled ends the call with Success and leaves the cache
        // untouched.
        return when (val result = currentRequestDeferred.awaitUnlessCancelled() ?: return FeedResult.Success) {
            is FailureResult -> FeedResult.Error.GeneralError(result.error)
            is EndOfFeedResult -> FeedResult.EndOfFeed
            is RemoteFeedNotFound -> {
                // A newer request has replaced this one, so its result is dropped
                if (currentRequestDeferred != repo.moreJob) return FeedResult.Success
                // Empties the items and resets the selection to -1 before reloading, and the
                // result of getFeedElements becomes this call's return value.
                repo.localCache.getItems().value = emptyList()
                repo.localCache.setSelectedIndex(-1)
                repo.getFeedElements()
            }
            is PageResult -> {
                if (currentRequestDeferred != repo.moreJob) return FeedResult.Success

                // Keys are taken by index, and getOrNull gives null when a key list is shorter
                // than nodes; nodes the mapper turns into null are dropped.
                val newList = result.nodes.mapIndexedNotNull { index, elementModel ->
                    repo.nodeMapper.map(
                        elementModel,
                        result.feedSource,
                        result.feedKey,
                        result.primaryKeys.getOrNull(index),
                        result.secondaryKeys.getOrNull(index),
                    )
                }
                val filteredList = repo.filterPlayableElements(newList)
                val oldSize = repo.localCache.getItems().value.size
                // Placeholders for the elements already cached, followed by the new ones
                val mutableNewList = mutableListOf<FeedElement?>()
                // With 3 cached items and 2 new ones the list is [null, null, null, a, b], so
                // indexes in it match positions in the full feed.
                for (i in 0 until oldSize) {
                    mutableNewList.add(null)
                }
                mutableNewList.addAll(filteredList)
                repo.insertPendingElements(mutableNewList, true)
                // Removes the placeholders and any nulls left after insertion.
                val finalList = mutableNewList.filterNotNull()

                // LinkedHashSet keeps the current order, appends new elements and skips any
                // already equal to one present, so no element is listed twice.
                repo.localCache.getItems().update { currentList ->
                    (LinkedHashSet(currentList).apply { addAll(finalList) }).toList()
                }
                repo.logger.v("FeedRepo -> Size of the new list: ${finalList.size}")

                // Only finalList, not the whole merged cache, is subscribed and hydrated.
                repo.subscribeLiveStreams(finalList)
                repo.hydrateProducts(finalList)
                FeedResult.Success
            }
            NetworkUnavailable -> FeedResult.Error.NoInternetConnectionError
        }
    }
}
