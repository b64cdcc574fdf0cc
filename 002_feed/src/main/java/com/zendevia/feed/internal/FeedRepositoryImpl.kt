package com.zendevia.feed.internal

import com.zendevia.ads.AdsRepository
import com.zendevia.common.ad.AdOption
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Streamable
import com.zendevia.common.hydration.FeedProductsHydrator
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.common.product.Product
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.feed.internal.local.LocalFeedCache
import com.zendevia.feed.internal.remote.EmptyResult
import com.zendevia.feed.internal.remote.EndOfFeedResult
import com.zendevia.feed.internal.remote.FailureResult
import com.zendevia.feed.internal.remote.FeedApi
import com.zendevia.feed.internal.remote.NetworkUnavailable
import com.zendevia.feed.internal.remote.PageResult
import com.zendevia.feed.internal.remote.mapper.ElementMapper
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.livestream.LivestreamPlayerFactory
import com.zendevia.logger.LogTarget
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

internal class FeedRepositoryImpl(
    private val localCache: LocalFeedCache,
    private val feedResource: FeedResource,
    private val feedRemoteService: FeedApi,
    private val feedWebSocketService: FeedWebSocketService,
    private val logger: FeedLogger,
    private val adsRepository: AdsRepository,
    private val adOption: AdOption,
    private val livestreamPlayerFactory: LivestreamPlayerFactory,
    private val nodeMapper: ElementMapper,
    private val productsHydrator: FeedProductsHydrator?,
) : FeedRepository {
    /**
     * Number of elements requested from getFeed per call.
     */
    private val pageSize = 20

    override val feedElements: StateFlow<List<FeedElement>> = localCache.getItems()

    override val currentFeedElementIndex: StateFlow<Int> = localCache.getSelectedIndex()

    override val isPageHydrationEnabled: Boolean
        get() = productsHydrator?.isEnabled == true

    /**
     * Keys are target list positions for pending elements. Null values are skipped and stay in the
     * map.
     */
    private val pendingElements = linkedMapOf<Int, FeedElement?>()

    private var loadJob: Job? = null
    private var moreJob: Job? = null
    private var prefetchJob: Job? = null

    /** Job of the WebSocket messages collector launched in [initMessagesCollector]. */
    private var hydrationJob: Job? = null

    private val hydratedProducts = ConcurrentHashMap<String, List<Product>>()
    private val mutableProductHydrationResults = MutableSharedFlow<Pair<String, List<Product>>>(
        replay = 1 // stores last emitted value for new collectors
    )

    override val productHydrationResults: SharedFlow<Pair<String, List<Product>>> =
        mutableProductHydrationResults

    /** Tracks element IDs whose products have already been hydrated to avoid redundant requests. */
    private val hydratedElementIds: MutableSet<String> =
        Collections.synchronizedSet(mutableSetOf())

    /**
     * Scope used for launching hydration coroutines off the main thread.
     */
    private var ioScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Stays in repo and preserved while the same instance of repository is alive */
    @Volatile
    private var pendingFeedElement: FeedElement? = null

    init {
        initMessagesCollector()
    }

    override suspend fun getFeedElements(): FeedResult = withContext(Dispatchers.IO) {
        fetchPageWithAds()
    }

    override suspend fun getMoreFeedElements(): FeedResult = withContext(Dispatchers.IO) {
        fetchNextPage()
    }

    override fun getFeedElementIndex(feedElement: FeedElement): Int {
        return feedElements.value.indexOf(feedElement)
    }

    override fun setCurrentFeedElementIndex(feedElement: FeedElement) {
        val index = feedElements.value.indexOfFirst {
            // The same id can come from different playlists, so both the id and sourcePlaylistId
            // must match.
            it.id == feedElement.id && it.sourcePlaylistId == feedElement.sourcePlaylistId
        }
        // Save pending feed element in case we try to set index of a feed that is not loaded yet.
        if (index == -1) {
            // The selection is kept until the element is loaded. getCurrentFeedElement(true)
            // returns it ahead of the cached index.
            pendingFeedElement = feedElement
        } else {
            pendingFeedElement = null
            localCache.setSelectedIndex(index)
        }
    }

    override fun getCurrentFeedElement(includePending: Boolean): FeedElement? {
        if (includePending) {
            pendingFeedElement?.let { return it }
        }
        val elements = feedElements.value
        val index = currentFeedElementIndex.value
        // Returns null for a negative index or one past the end of the list.
        return if (index >= 0 && elements.isNotEmpty() && elements.size > index) elements[index] else null
    }

    override fun getFeedElementAtIndex(index: Int): FeedElement? = feedElements.value.getOrNull(index)

    override fun getFeedElementById(streamableId: String): FeedElement? =
        feedElements.value.firstOrNull { it.id == streamableId }

    /**
     * True for every index except the last one. With an empty list and index -1, this is false.
     */
    override fun currentFeedElementHasNext() =
        feedElements.value.size - 1 != currentFeedElementIndex.value

    override fun currentFeedElementHasPrevious() = currentFeedElementIndex.value > 0

    override fun updateStreamableStatus(
        streamableId: String,
        status: LivestreamStatus?,
        replay: LivestreamReplay?
    ) {
        fun Streamable.getLivestreamStatus(status: LivestreamStatus?, replay: LivestreamReplay?): LivestreamStatus? {
            return when (status) {
                LivestreamStatus.COMPLETED -> {
                    // COMPLETED becomes REPLAY when a replay URL already exists or a new replay is
                    // passed in.
                    if (this.replay?.replayUrl != null || replay != null) LivestreamStatus.REPLAY else status
                }
                else -> {
                    status
                }
            }
        }

        fun Streamable.copy(status: LivestreamStatus?, replay: LivestreamReplay?): Streamable {
            // A null status keeps the element's current status.
            val newStatus = getLivestreamStatus(status, replay) ?: this.status

            return when (val element = this) {
                is Livestream -> {
                    element.copy(
                        status = newStatus,
                        replay = replay ?: element.replay,
                    )
                }
            }
        }

        // Several elements may share the id, and each one is updated.
        localCache.getItems().value
            .filter { it.id == streamableId }
            .filterIsInstance<Streamable>()
            .ifEmpty {
                logger.e("Cannot update null Streamable element status - $streamableId", LogTarget.REMOTE)
                return
            }
            .forEach { streamableElement ->
                val updated = streamableElement.copy(status, replay)
                // Replacement is by equality with the snapshot. If that element already changed in
                // the cache, nothing is replaced.
                localCache.getItems().update { elements ->
                    elements.toMutableList().also { list ->
                        Collections.replaceAll(list, streamableElement, updated)
                    }.toList()
                }
            }
    }

    override fun updateStreamablePayload(
        streamableId: String,
        newPayload: MultihostLivestreamProviderPayload
    ) {
        fun Streamable.copyAndSetPayload(newPayload: MultihostLivestreamProviderPayload) =
            when (val element = this) {
                is Livestream -> {
                    element.copy(providerInfo = element.providerInfo.copy(payload = newPayload))
                }
                else -> element
            }

        localCache.getItems().value
            .filter { it.id == streamableId }
            .filterIsInstance<Streamable>()
            .ifEmpty {
                logger.e("Cannot update null Streamable element payload - $streamableId", LogTarget.REMOTE)
                return
            }
            .forEach { streamableElement ->
                val updated = streamableElement.copyAndSetPayload(newPayload)
                // Replacement is by equality with the snapshot. If that element already changed in
                // the cache, nothing is replaced.
                localCache.getItems().update { elements ->
                    elements.toMutableList().also { list ->
                        Collections.replaceAll(list, streamableElement, updated)
                    }.toList()
                }
            }
    }

    override fun updateFeedElementsProducts(updates: Map<String, List<Product>>) {
        // One updater per element id. Elements without an entry are kept as they are.
        val updaters = updates.mapValues { (_, products) ->
            ProductListUpdater(products)
        }
        localCache.getItems().update { currentElements ->
            currentElements.map { element ->
                updaters[element.id]?.invoke(element) ?: element
            }
        }
    }

    override fun getHydratedProducts(elementId: String): List<Product>? {
        return hydratedProducts[elementId]
    }

    override fun clearData() {
        feedWebSocketService.leaveAll()
        localCache.clear()
        pendingElements.clear()
        hydratedProducts.clear()
        hydratedElementIds.clear()
        // A cancelled scope cannot launch again, so it is replaced. Hydration still in flight is
        // dropped, and its IDs stay unmarked.
        ioScope.cancel()
        ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        cancelJobs()
    }

    override fun cancelJob() {
        // This stops only the feed collector started at construction. Load, pagination and
        // prefetch jobs are untouched.
        hydrationJob?.cancel()
        hydrationJob = null
    }

    /**
     * Cancels ongoing operations related to loading, pagination, and prefetching.
     */
    internal fun cancelJobs() {
        loadJob?.cancel()
        loadJob = null
        moreJob?.cancel()
        moreJob = null
        prefetchJob?.cancel()
        prefetchJob = null
    }

    /**
     * Replaces the current cache with [feedElements] and resets the hydrated element IDs.
     */
    private fun replaceFeedElements(feedElements: List<FeedElement>) {
        // The cache is cleared before merging. distinct() then drops repeated elements and keeps
        // the first of each.
        localCache.clear()
        localCache.getItems().update { current ->
            (current + feedElements).distinct()
        }
        // IDs are reset so that elements of the new list are hydrated again.
        hydratedElementIds.clear()
        logger.v("FeedRepo -> Size of the new list: ${feedElements.size}")
    }

    /**
     * Joins WebSocket channels for all [Streamable] elements in [items].
     */
    internal fun joinStreamableChannels(items: List<FeedElement>) {
        items.filterIsInstance<Streamable>().forEach {
            feedWebSocketService.channel(it.id)
        }
    }

    /**
     * Launches background product hydration for [elements] that have not been hydrated yet.
     *
     * Elements without products or already-hydrated IDs are excluded.
     * Products with a null or empty ID are filtered out, then duplicates (same ID) are dropped.
     *
     * No-op if no [productsHydrator] was provided at feed construction time, if it is disabled,
     * or if none of the elements qualify for hydration.
     *
     * The work runs on [ioScope].
     */
    private fun hydrateProducts(elements: List<FeedElement>) {
        val hydrator = productsHydrator ?: return
        if (!hydrator.isEnabled) return

        val elementsToHydrate = elements.filter {
            // Elements already hydrated or without products are skipped.
            it.id !in hydratedElementIds && it.products.isNotEmpty()
        }
        if (elementsToHydrate.isEmpty()) return

        val allProducts = elementsToHydrate
            .flatMap { element -> element.products }

        val validProducts = allProducts
            .filter { !it.id.isNullOrEmpty() }

        // Deduplicate by product ID to avoid sending the same product twice
        val seen = hashSetOf<String?>()
        // add() returns false for an ID already seen, so only the first product per ID is kept.
        // IDs a, b, a give a, b.
        val uniqueProducts = validProducts.filter { product -> seen.add(product.id) }

        if (uniqueProducts.isEmpty()) return

        ioScope.launch {
            val feedWithProducts = hydrator.fetchProducts(uniqueProducts)
            // IDs are marked only after fetchProducts returns. If the fetch throws, they stay
            // unmarked and are retried on the next call, and the SupervisorJob keeps other
            // hydration launches running.
            elementsToHydrate.forEach { element ->
                hydratedElementIds.add(element.id)
            }
            // Emitted under the fixed key "hydrateProducts". The replay of 1 lets a late collector
            // get the latest result.
            mutableProductHydrationResults.emit(Pair("hydrateProducts", feedWithProducts))
        }
    }

    private fun initMessagesCollector() {
        // StateFlow emits its current value first, so channels are joined for the present items
        // and again on every change.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        hydrationJob = scope.launch {
            feedElements.collect { elements ->
                joinStreamableChannels(elements)
            }
        }
    }

    /**
     * Inserts [pendingElements] into [list] and prunes entries already used from the map.
     * Does nothing when [includeAds] is false.
     *
     * The map is sorted by key before iterating, so each insert shifts only the list positions
     * after it and the next target positions stay valid.
     */
    private fun insertPendingElements(list: ArrayList<FeedElement>, includeAds: Boolean) {
        if (!includeAds) return
        pendingElements.toSortedMap().forEach { (pos, ad) ->
            if (ad == null || pos !in list.indices) return@forEach
            // Positions outside the list, including one equal to its size, are skipped and stay
            // pending. With 20 elements, an ad at 20 is not inserted here.
            list.add(pos, ad)
            pendingElements.remove(pos) // Safe: iteration runs over a sorted copy of the map
        }
    }

    /**
     * Removes frameless, unsupported and unplayable elements.
     */
    private fun filterPlayableElements(list: ArrayList<FeedElement>): ArrayList<FeedElement> {
        return filterUnsupportedStreamables(list.filter { !it.isFrameless } as ArrayList<FeedElement>)
            .filter { element ->
                when (element) {
                    is Livestream -> when (element.status) {
                        // Completed livestreams stay only when replay is enabled.
                        LivestreamStatus.COMPLETED -> element.replayEnabled
                        else -> true
                    }
                    else -> true
                }
            } as ArrayList<FeedElement>
    }

    /**
     * Filters out livestreams that are not supported by the player.
     */
    private fun filterUnsupportedStreamables(list: ArrayList<FeedElement>): ArrayList<FeedElement> {
        // Streamables stay if they are in replay, or if the player factory supports their
        // provider.
        return list.filter { element ->
            element !is Streamable ||
            (element.status == LivestreamStatus.REPLAY) ||
            (element.providerInfo.name == LivestreamProvider.IVS && livestreamPlayerFactory.isSingleHostSupported) ||
            (element.providerInfo.name == LivestreamProvider.AGORA && livestreamPlayerFactory.isMultiHostSupported)
        } as ArrayList<FeedElement>
    }

    private suspend fun fetchFirstPage(): FeedResult {
        // Earlier load, pagination and prefetch jobs are cancelled first, so only this call can
        // replace the cache.
        cancelJobs()
        // Return current cache if present
        if (localCache.getItems().value.isNotEmpty()) return FeedResult.Success

        val deferredResponse = withContext(Dispatchers.IO) {
            ioScope.async { feedRemoteService.getFeed(feedResource, pageSize) }.also { loadJob = it }
        }
        // A cancelled request is not awaited. Success is returned only while it is still the
        // current load job.
        if (deferredResponse.isCancelled && loadJob === deferredResponse) return FeedResult.Success

        return when (val result = deferredResponse.await()) {
            is FailureResult -> FeedResult.Error.GeneralError(result.error)
            is EndOfFeedResult -> FeedResult.EndOfFeed
            is EmptyResult -> FeedResult.Error.GeneralError(IllegalStateException("Feed not found!"))
            NetworkUnavailable -> FeedResult.Error.NoInternetConnectionError
            is PageResult -> {
                // Only the most recent request may write to the cache. A call whose job was
                // replaced in the meantime returns Success and leaves the cache alone.
                if (loadJob === deferredResponse) {
                    val til = result.nodes.mapIndexedNotNull { index, node ->
                        nodeMapper.map(
                            node,
                            result.feedSource,
                            result.feedKey,
                            result.primaryKeys.getOrNull(index),
                            result.secondaryKeys.getOrNull(index)
                        )
                    }
                    // Unlike fetchPageWithAds, completed livestreams without replay are not
                    // removed here.
                    val filtered = filterUnsupportedStreamables(til.filter { !it.isFrameless } as ArrayList<FeedElement>)
                    replaceFeedElements(filtered)
                    joinStreamableChannels(filtered)
                    hydrateProducts(filtered)
                    // A page whose elements are all filtered out is reported as EndOfFeed rather
                    // than Success.
                    if (filtered.isNotEmpty()) FeedResult.Success else FeedResult.EndOfFeed
                } else FeedResult.Success
            }
        }
    }

    /**
     * Loads the feed and caches the already mapped elements of the returned page,
     * without prefetching ads.
     */
    private suspend fun fetchNextPage(): FeedResult {
        cancelJobs()
        // A non-empty cache short-circuits, and no request is made.
        if (localCache.getItems().value.isNotEmpty()) return FeedResult.Success

        val deferred = withContext(Dispatchers.IO) {
            ioScope.async { feedRemoteService.getFeed(feedResource, pageSize) }.also { loadJob = it }
        }
        if (deferred.isCancelled && loadJob === deferred) return FeedResult.Success

        return when (val result = deferred.await()) {
            is FailureResult  -> FeedResult.Error.GeneralError(result.error)
            is EndOfFeedResult -> FeedResult.EndOfFeed
            is EmptyResult    -> FeedResult.Error.GeneralError(IllegalStateException("Feed not found!"))
            NetworkUnavailable -> FeedResult.Error.NoInternetConnectionError
            is PageResult -> {
                if (loadJob === deferred) {
                    val elements = result.feedElements
                    replaceFeedElements(elements)
                    joinStreamableChannels(elements)
                    hydrateProducts(elements)
                    FeedResult.Success
                } else FeedResult.Success
            }
        }
    }

    /**
     * Loads the feed together with an ads prefetch and inserts the pending ad elements.
     */
    private suspend fun fetchPageWithAds(): FeedResult {
        cancelJobs()
        // A non-empty cache short-circuits, and neither the feed nor the ads are requested.
        if (localCache.getItems().value.isNotEmpty()) return FeedResult.Success

        val (deferredResponse, prefetchMoreElements) =
            withContext(Dispatchers.IO) {
                val response = ioScope.async { feedRemoteService.getFeed(feedResource, pageSize) }
                val prefetch = ioScope.async { adsRepository.prefetchAds(adOption) }
                loadJob = response
                prefetchJob = prefetch
                Pair(response, prefetch)
            }
        if (deferredResponse.isCancelled && loadJob === deferredResponse) return FeedResult.Success

        val response = deferredResponse.await()
        // Both results are awaited before branching, so even a failed feed response waits for the
        // ads prefetch to finish.
        val prefetch = prefetchMoreElements.await()
        return when (val result = response) {
            is FailureResult -> FeedResult.Error.GeneralError(result.error)
            is EndOfFeedResult -> FeedResult.EndOfFeed
            is EmptyResult -> FeedResult.Error.GeneralError(IllegalStateException("Feed not found!"))
            is NetworkUnavailable -> FeedResult.Error.NoInternetConnectionError
            is PageResult -> {
                // Both the feed request and the ads prefetch must still be the current jobs.
                // Otherwise the result is dropped and Success is returned.
                if (loadJob === deferredResponse && prefetchJob === prefetchMoreElements) {
                    val elements = result.nodes.mapIndexedNotNull { index, node ->
                        nodeMapper.map(
                            node,
                            result.feedSource,
                            result.feedKey,
                            result.primaryKeys.getOrNull(index),
                            result.secondaryKeys.getOrNull(index)
                        )
                    }
                    val filtered = filterPlayableElements(ArrayList(elements))
                    val list = ArrayList<FeedElement>()
                        .apply { addAll(filtered) }
                    // The prefetch result decides whether pending ad elements are inserted. When
                    // it is false, the list stays ads-free.
                    insertPendingElements(list, prefetch)
                    val filteredList = list.filterNotNull()
                    replaceFeedElements(filteredList)
                    joinStreamableChannels(filteredList)
                    hydrateProducts(filteredList)
                    if (filteredList.isNotEmpty()) FeedResult.Success else FeedResult.EndOfFeed
                } else FeedResult.Success
            }
        }
    }
}
