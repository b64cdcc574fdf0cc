/*
 * Keeps the feed's element list in LocalFeedCache and exposes it as state flows. Several
 * first-page load paths each cancel earlier jobs, fetch a page, and then cache it, subscribe
 * livestreams and start product hydration. Most of them also map remote nodes with nodeMapper,
 * drop frameless or unsupported elements and sometimes splice in pendingElements. Each load stores
 * its Deferred in loadJob, and sometimes in prefetchJob or refreshJob. It applies a result only
 * while those fields still hold the same request, so a newer load replaces an older one's outcome.
 * Livestream status, payload and product updates rewrite the cached list inside update blocks that
 * swap matching elements. Hydration runs in ioScope, which clearData cancels and recreates, while
 * the WebSocket collector runs in its own Main scope started at construction.
 */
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
import com.zendevia.feed.internal.remote.RemoteFeedNotFound
import com.zendevia.feed.internal.remote.EndOfFeedResult
import com.zendevia.feed.internal.remote.FailureResult
import com.zendevia.feed.internal.remote.FeedApi
import com.zendevia.feed.internal.remote.NetworkUnavailable
import com.zendevia.feed.internal.remote.PageResult
import com.zendevia.feed.internal.remote.RemoteFeedPage
import com.zendevia.feed.internal.remote.mapper.FeedElementMapper
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.livestream.LivestreamPlayerFactory
import com.zendevia.logger.LogTarget
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Depends on the cache for all element state; the fields below only track in-flight jobs, pending
 * inserts and hydration bookkeeping, and are reset by clearData.
 */
internal class FeedRepositoryImpl(
    internal val localCache: LocalFeedCache,
    internal val feedResource: FeedResource,
    internal val feedRemoteService: FeedApi,
    internal val feedWebSocketService: FeedWebSocketService,
    internal val logger: FeedLogger,
    internal val adsRepository: AdsRepository,
    internal val adOption: AdOption,
    private val livestreamPlayerFactory: LivestreamPlayerFactory,
    internal val nodeMapper: FeedElementMapper,
    private val productsHydrator: FeedProductsHydrator?,
) : FeedRepository {
    /**
     * Number of items requested per page by fetchPage and fetchNext.
     */
    internal val pageSize = 20

    /**
     * Reads straight from the cache, so every update on localCache.getItems() is seen by
     * collectors of this flow.
     */
    override val feedElements: StateFlow<List<FeedElement>> = localCache.getItems()

    /**
     * Selected position in feedElements; it can be -1 or stale after the list changes, which is
     * why the readers below check bounds.
     */
    override val currentFeedElementIndex: StateFlow<Int> = localCache.getSelectedIndex()

    /**
     * Maps a target list position to an element waiting to be inserted there. A null value is
     * skipped and stays in the map. Insertion sorts by key, so insertion order here does not
     * matter.
     */
    internal val pendingElements = linkedMapOf<Int, FeedElement?>()

    /**
     * Deferred of the current first-page request; a finished request is applied only if this field
     * still points at it, otherwise a newer load has taken over.
     */
    internal var loadJob: Job? = null
    internal var moreJob: Job? = null
    /**
     * Deferred of the ads prefetch paired with loadJob in fetchPageWithAds; both must still be
     * current for that result to be applied.
     */
    internal var prefetchJob: Job? = null

    /**
     * loadMoreJob and refreshJob are cancelled only by cancelFeedJobs, not by cancelJobs.
     */
    internal var loadMoreJob: Job? = null
    private var refreshJob: Job? = null

    /** Job of the WebSocket messages collector launched in [initMessagesCollector]. */
    private var hydrationJob: Job? = null

    /**
     * Product lists keyed by element id, read through getHydratedProducts and emptied whenever a
     * new page is added or data is cleared.
     */
    internal val hydratedProducts = ConcurrentHashMap<String, List<Product>>()
    internal val mutableProductHydrationResults = MutableSharedFlow<Map<String, List<Product>>>(
        replay = 1 // stores last emitted value for new collectors
    )

    override fun getProductHydrationResults(): SharedFlow<Map<String, List<Product>>> =
        mutableProductHydrationResults

    /** Tracks element IDs whose products have already been hydrated to avoid redundant requests. */
    internal val hydratedElementIds: MutableSet<String> =
        Collections.synchronizedSet(mutableSetOf())

    /**
     * Scope used for launching hydration coroutines off the main thread.
     */
    private var ioScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Stays in repo and preserved while the same instance of repository is alive */
    @Volatile
    private var pendingFeedElement: FeedElement? = null

    init {
        // Starts the WebSocket collector as soon as the repository exists, before any feed is
        // loaded.
        initMessagesCollector()
    }

    override suspend fun getFeedElements(): FeedResult = withContext(Dispatchers.IO) {
        // Delegates the whole first-page load to FeedLoader on the IO dispatcher, passing this
        // repository so it can use the fetch paths and job fields below.
        FeedLoader(this@FeedRepositoryImpl).load()
    }

    override suspend fun getMoreFeedElements(): FeedResult = withContext(Dispatchers.IO) {
        // Runs the next-page refresh with the current ioScope, so clearData cancels it along with
        // hydration.
        RefreshFeedCoroutine(this@FeedRepositoryImpl)(ioScope)
    }

    override fun getFeedElementIndex(feedElement: FeedElement): Int {
        // Uses equals on the whole element, unlike setCurrentFeedElementIndex, which matches by id
        // and playlist only.
        return feedElements.value.indexOf(feedElement)
    }

    override fun setCurrentFeedElementIndex(feedElement: FeedElement) {
        // Matches on both id and sourcePlaylistId, so the same item that appears in two playlists
        // resolves to the right entry.
        val index = feedElements.value.indexOfFirst {
            it.id == feedElement.id && it.sourcePlaylistId == feedElement.sourcePlaylistId
        }
        if (index == -1) {
            // An element not yet in the list is remembered, so getCurrentFeedElement(true) can
            // return it until a later call finds it in the list.
            pendingFeedElement = feedElement
        } else {
            pendingFeedElement = null
            if (index in feedElements.value.indices) {
                localCache.setSelectedIndex(index)
            } else {
                logger.e("Index $index is out of feed elements bound!")
            }
        }
    }

    override fun getCurrentFeedElement(includePending: Boolean): FeedElement? {
        if (includePending) {
            // A pending element takes priority over the cached selection, even when the selected
            // index is valid.
            pendingFeedElement?.let { return it }
        }
        val elements = feedElements.value
        val index = currentFeedElementIndex.value
        // Guards against -1 and against an index left over from a longer list, returning null
        // instead of throwing.
        return if (index >= 0 && elements.isNotEmpty() && elements.size > index) elements[index] else null
    }

    override fun getFeedElementAtIndex(index: Int): FeedElement? = feedElements.value.getOrNull(index)

    override fun getFeedElementById(streamableId: String): FeedElement? =
        feedElements.value.firstOrNull { it.id == streamableId }

    override fun currentFeedElementHasNext() =
        feedElements.value.size - 1 != currentFeedElementIndex.value

    override fun currentFeedElementHasPrevious() = currentFeedElementIndex.value > 0

    override fun updateStreamableStatus(
        streamableId: String,
        status: LivestreamStatus?,
        replay: LivestreamReplay?
    ) {
        // Turns COMPLETED into REPLAY when either the element already has a replay URL or a replay
        // is passed in. For example, COMPLETED with neither stays COMPLETED. Any other status,
        // including null, passes through unchanged.
        fun Streamable.getLivestreamStatus(status: LivestreamStatus?, replay: LivestreamReplay?): LivestreamStatus? {
            return when (status) {
                LivestreamStatus.COMPLETED -> {
                    if (this.replay?.replayUrl != null || replay != null) LivestreamStatus.REPLAY else status
                }
                else -> {
                    status
                }
            }
        }

        fun Streamable.copy(status: LivestreamStatus?, replay: LivestreamReplay?): Streamable {
            // A null result keeps the element's current status, so passing a null status changes
            // only the replay.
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

        // Works on a snapshot taken before any update. Each matched element is then swapped in a
        // separate update call.
        localCache.getItems().value
            .filter { it.id == streamableId }
            .filterIsInstance<Streamable>()
            .ifEmpty {
                logger.e("Cannot update null Streamable element status - $streamableId", LogTarget.REMOTE)
                // Non-local return: when nothing matches, the error is logged and the whole method
                // ends without touching the cache.
                return
            }
            .forEach { streamableElement ->
                val updated = streamableElement.copy(status, replay)
                // Collections.replaceAll swaps every entry equal to the old element, so duplicates
                // of it in the list are all updated.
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
        // Only a Livestream gets the new payload inside its providerInfo; any other Streamable is
        // written back unchanged.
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
                // Logs remotely and leaves the cache untouched when no Streamable has this id.
                logger.e("Cannot update null Streamable element payload - $streamableId", LogTarget.REMOTE)
                return
            }
            .forEach { streamableElement ->
                val updated = streamableElement.copyAndSetPayload(newPayload)
                localCache.getItems().update { elements ->
                    elements.toMutableList().also { list ->
                        Collections.replaceAll(list, streamableElement, updated)
                    }.toList()
                }
            }
    }

    override fun updateFeedElementsProducts(updates: Map<String, List<Product>>) {
        // Builds one ProductListUpdater per element id. For example, updates for "a" and "b" leave
        // every other element as it was.
        val updaters = updates.mapValues { (_, products) ->
            ProductListUpdater(products)
        }
        localCache.getItems().update { currentElements ->
            currentElements.map { element ->
                updaters[element.id]?.invoke(element) ?: element
            }
        }
    }

    /**
     * False both when no hydrator was supplied and when it is disabled.
     */
    override fun isPageHydrationEnabled(): Boolean = productsHydrator?.isEnabled == true

    override fun getHydratedProducts(elementId: String): List<Product>? {
        return hydratedProducts[elementId]
    }

    override fun clearData() {
        // Leaves all WebSocket channels before the cache is emptied, so no more status messages
        // arrive for the removed elements.
        feedWebSocketService.leaveAll()
        localCache.clear()
        pendingElements.clear()
        hydratedProducts.clear()
        // Resetting the replay cache stops a new collector from receiving the last map, which
        // belongs to the cleared feed.
        mutableProductHydrationResults.resetReplayCache()
        hydratedElementIds.clear()
        // A cancelled scope cannot start new coroutines, so a fresh scope replaces it here for
        // later hydration and page fetches.
        ioScope.cancel()
        ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        cancelJobs()
    }

    override fun cancelJob() {
        // Stops only the WebSocket collector. Nothing else in this class restarts it, because
        // initMessagesCollector is private and called only from init.
        hydrationJob?.cancel()
        hydrationJob = null
    }

    /**
     * Cancels ongoing operations related to loading, pagination, and prefetching.
     */
    internal fun cancelJobs() {
        // Each job is nulled after cancellation, so identity checks such as loadJob === deferred
        // fail for any request still finishing.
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
        localCache.clear()
        localCache.getItems().update { current ->
            (current + feedElements).distinct()
        }
        // Unlike addFeedElements, this forgets which elements were hydrated, so they can be
        // hydrated again.
        hydratedElementIds.clear()
        logger.v("FeedRepo -> Size of the new list: ${feedElements.size}")
    }

    private fun addFeedElements(feedElement: List<FeedElement>) {
        localCache.clear()
        // distinct() keeps the first of any equal elements. A page holding the same element twice
        // is therefore cached once, at its first position.
        localCache.getItems().update { it.plus(feedElement).distinct() }
        // Cancels every coroutine currently running in ioScope, including hydration started for an
        // earlier page, before its results are cleared.
        ioScope.coroutineContext.cancelChildren()
        hydratedProducts.clear()
        mutableProductHydrationResults.resetReplayCache()
        logger.v("FeedRepo -> Size of the new list: ${feedElement.size}")
    }

    fun updateStreamableState(
        streamableId: String,
        status: LivestreamStatus?,
        replay: LivestreamReplay?,
        startedAtDate: String?,
    ) {
        // Every element with this id that is a Streamable is updated; non-Streamable elements with
        // the same id are ignored.
        val streamable = feedElements.value.filter { it.id == streamableId }.filterIsInstance<Streamable>()
        if (streamable.isEmpty()) {
            logger.e("Cannot update null Streamable element status - $streamableId", LogTarget.REMOTE)
        } else {
            streamable.forEach { livestream ->
                val newStatus = if (status == LivestreamStatus.COMPLETED && (livestream.replay?.replayUrl != null || replay != null)) {
                    LivestreamStatus.REPLAY
                } else {
                    status
                } ?: livestream.status

                // Null replay and startedAtDate arguments keep the existing values, so callers can
                // update one field at a time.
                val newStreamable =
                    when (livestream) {
                        is Livestream -> livestream.copy(
                            replay = replay ?: livestream.replay,
                            startedAtStr = startedAtDate ?: livestream.startedAtStr,
                            status = newStatus,
                        )
                    }

                // Replaces by equality against the snapshot element; if the cache already changed
                // that element, no entry matches and nothing is replaced.
                replaceFeedElement(livestream, newStreamable)
            }
        }
    }

    private fun replaceFeedElement(oldFeedElement: FeedElement, newFeedElement: FeedElement) {
        localCache.getItems().update { elements ->
            elements.map {
                if (it == oldFeedElement) {
                    newFeedElement
                } else {
                    it
                }
            }
        }
    }

    /**
     * Joins WebSocket channels for all [Streamable] elements in [items].
     */
    internal fun joinStreamableChannels(items: List<FeedElement>) {
        items.filterIsInstance<Streamable>().forEach {
            // One channel call per Streamable id; other element types are never joined.
            feedWebSocketService.channel(it.id)
        }
    }

    /**
     * Triggers background hydration for any elements on the current page that
     * carry product IDs. Safe to call when isEnabled is false — it becomes a no-op.
     */
    internal fun hydrateProducts(feedElements: List<FeedElement>) {
        val hydrator = productsHydrator ?: return
        if (!hydrator.isEnabled) return
        // Only elements that carry products are passed to the job, so it maps results back to just
        // those elements.
        val feedElementsWithProducts = feedElements.filter { it.products.isNotEmpty() }
        if (feedElementsWithProducts.isEmpty()) return

        val allProducts = feedElementsWithProducts.flatMap { it.products }
        // Products with a null or empty id cannot be hydrated and are dropped. Their selected unit
        // ids are dropped too.
        val idBearingProducts = allProducts.filter { !it.id.isNullOrEmpty() }

        // Dedup by product id, picking one source product per id.
        val products = idBearingProducts
            .distinctBy { it.id }
            .map { it.copy(selectedProductUnitId = null) }

        if (products.isEmpty()) return

        // Collects the selected unit ids before deduplication. For example, products with id "1",
        // unit "u1" and id "1", unit "u3", plus id "2", give two products ("1" with its unit
        // cleared, "2") and the set {"u1", "u3"}.
        val selectedUnitIds = idBearingProducts.mapNotNull { it.selectedProductUnitId }.toSet()

        // Runs in ioScope, so addFeedElements and clearData cancel it when the page it belongs to
        // is replaced.
        ioScope.launch {
            HydrateProductsJob(
                hydrator = hydrator,
                products = products,
                productIds = selectedUnitIds,
                feedElements = feedElementsWithProducts,
                feedRepository = this@FeedRepositoryImpl,
            ).run()
        }
    }

    private fun initMessagesCollector() {
        // A separate Main scope, not ioScope, so clearData's cancel of ioScope does not stop the
        // collector.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        hydrationJob = scope.launch {
            WebSocketMessagesCollector(this@FeedRepositoryImpl).collect()
        }
    }

    /**
     * Inserts [pendingElements] into [list] and prunes entries already used from the map.
     * Does nothing when [includeAds] is false.
     *
     * The map is sorted by key before iterating, so each insert shifts only the list positions
     * after it and the next target positions stay valid.
     */
    internal fun insertPendingElements(list: MutableList<FeedElement?>, includeAds: Boolean) {
        if (!includeAds) return
        // Example: a list of 5 with pending {2: Y, 7: X} inserts Y at 2, giving 6 elements.
        // Position 7 is outside the indices, so X is skipped and stays pending. A position equal
        // to the list size is never appended.
        pendingElements.toSortedMap().forEach { (pos, ad) ->
            if (ad == null || pos !in list.indices) return@forEach
            list.add(pos, ad)
            pendingElements.remove(pos) // Safe: iteration runs over a sorted copy of the map
        }
    }

    /**
     * Removes frameless, unsupported and unplayable elements.
     */
    internal fun filterPlayableElements(list: List<FeedElement>): ArrayList<FeedElement> {
        // Drops frameless elements first, then streamables the player cannot run, then completed
        // livestreams whose replay is disabled. For example, a COMPLETED Livestream with
        // replayEnabled false is removed, while a LIVE one is kept.
        return filterUnsupportedStreamables(list.filter { !it.isFrameless } as ArrayList<FeedElement>)
            .filter { element ->
                when (element) {
                    is Livestream -> when (element.status) {
                        LivestreamStatus.COMPLETED -> element.replayEnabled
                        else -> true
                    }
                    else -> true
                }
            } as ArrayList<FeedElement>
    }

    internal fun insertPendingFeedElements(
        feedElements: MutableList<FeedElement?>,
        isMultiplePlaylistSupported: Boolean,
    ) {
        // Works like insertPendingElements: keys are visited in ascending order, out-of-range or
        // null entries stay in the map, and the map is untouched when the flag is false.
        if (isMultiplePlaylistSupported) {
            val sortedElements = pendingElements.toSortedMap()
            for (item in sortedElements) {
                val index = item.key
                val value = item.value
                if (value == null || index !in feedElements.indices) {
                    continue
                }
                feedElements.add(index, value)
                pendingElements.remove(index)
            }
        }
    }

    private fun filterSupportedStreamables(feedElements: List<FeedElement>): List<FeedElement> {
        // A Streamable is kept if it is a replay, whatever its provider. Otherwise it is kept only
        // for IVS with single-host support or AGORA with multi-host support. Every other provider
        // is dropped.
        return feedElements.filter { feedElement ->
            when {
                feedElement !is Streamable -> true
                feedElement.status == LivestreamStatus.REPLAY -> true
                ((feedElement.providerInfo.name == LivestreamProvider.IVS) &&
                    livestreamPlayerFactory.isSingleHostSupported) ||
                    ((feedElement.providerInfo.name == LivestreamProvider.AGORA) &&
                        livestreamPlayerFactory.isMultiHostSupported) -> true
                else -> false
            }
        }
    }

    /**
     * Filters out livestreams that are not supported by the player.
     */
    private fun filterUnsupportedStreamables(list: ArrayList<FeedElement>): ArrayList<FeedElement> {
        // Applies the same provider rule as filterSupportedStreamables to an ArrayList.
        return list.filter { element ->
            element !is Streamable ||
            (element.status == LivestreamStatus.REPLAY) ||
            (element.providerInfo.name == LivestreamProvider.IVS && livestreamPlayerFactory.isSingleHostSupported) ||
            (element.providerInfo.name == LivestreamProvider.AGORA && livestreamPlayerFactory.isMultiHostSupported)
        } as ArrayList<FeedElement>
    }

    internal suspend fun fetchFirstPage(): FeedResult {
        // Cancels the previous load, pagination and prefetch jobs before deciding anything, even
        // when the cache then short-circuits the call.
        cancelJobs()
        // Return current cache if present
        if (localCache.getItems().value.isNotEmpty()) return FeedResult.Success

        val deferredResponse = withContext(Dispatchers.IO) {
            StartPageFetchCoroutine(this@FeedRepositoryImpl)(ioScope)
        }
        // A cancelled request is not awaited while it is still the current load job, and one that a
        // newer load cancels during the await ends as Success too.
        if (deferredResponse.isCancelled && loadJob === deferredResponse) return FeedResult.Success

        return when (val result = deferredResponse.awaitUnlessCancelled() ?: return FeedResult.Success) {
            is FailureResult -> FeedResult.Error.GeneralError(result.error)
            is EndOfFeedResult -> FeedResult.EndOfFeed
            is RemoteFeedNotFound -> FeedResult.Error.GeneralError(IllegalStateException("Feed not found!"))
            NetworkUnavailable -> FeedResult.Error.NoInternetConnectionError
            is PageResult -> {
                if (loadJob === deferredResponse) {
                    // mapIndexedNotNull drops nodes the mapper rejects. Keys are looked up by the
                    // node's position, and getOrNull gives null when the key lists are shorter
                    // than nodes.
                    val til = result.nodes.mapIndexedNotNull { index, node ->
                        nodeMapper.map(
                            node,
                            result.feedSource,
                            result.feedKey,
                            result.primaryKeys.getOrNull(index),
                            result.secondaryKeys.getOrNull(index)
                        )
                    }
                    // Removes frameless and unsupported streamables, but unlike
                    // filterPlayableElements keeps completed livestreams without replay.
                    val filtered = filterUnsupportedStreamables(til.filter { !it.isFrameless } as ArrayList<FeedElement>)
                    addFeedElements(filtered)
                    subscribeLiveStreams(filtered)
                    hydrateProducts(filtered)
                    // A page that filters down to nothing is reported as EndOfFeed even though the
                    // remote returned a page.
                    if (filtered.isNotEmpty()) FeedResult.Success else FeedResult.EndOfFeed
                } else FeedResult.Success
            }
        }
    }

    private fun cancelFeedJobs() {
        // Covers loadJob, loadMoreJob and refreshJob, a different set from cancelJobs, which
        // covers loadJob, moreJob and prefetchJob.
        loadJob?.cancel()
        loadJob = null
        loadMoreJob?.cancel()
        loadMoreJob = null
        refreshJob?.cancel()
        refreshJob = null
    }

    private suspend fun loadInitialFeed(): FeedResult {
        cancelFeedJobs()
        // Returns early on a cached list, after the previous jobs have already been cancelled.
        if (feedElements.value.isNotEmpty()) {
            return FeedResult.Success
        }
        val (feedDeferred, pendingDeferred) = withContext(Dispatchers.IO) {
            val feedRequest = ioScope.async { feedRemoteService.fetchPage(pageSize) }
            // Captures whether any pending elements exist at this moment. It is tracked as
            // refreshJob so that a later cancelFeedJobs also invalidates this load.
            val pendingRequest = ioScope.async { pendingElements.isNotEmpty() }
            loadJob = feedRequest
            refreshJob = pendingRequest
            Pair(feedRequest, pendingRequest)
        }
        // Only the feed request's state is checked here; the pending check is awaited below.
        if (feedDeferred.isCancelled && loadJob == feedDeferred) {
            return FeedResult.Success
        }
        val (result, hasPendingElements) = Pair(feedDeferred.await(), pendingDeferred.await())
        return when (result) {
            is FailureResult -> FeedResult.Error.GeneralError(result.error)

            is EndOfFeedResult -> FeedResult.EndOfFeed

            is RemoteFeedNotFound -> FeedResult.Error.GeneralError(IllegalStateException("Feed not found!"))

            is RemoteFeedPage -> {
                // A newer request replaced this one while it was running.
                if (feedDeferred != loadJob || pendingDeferred != refreshJob) {
                    return FeedResult.Success
                }
                val mappedElements = result.nodes.mapIndexedNotNull { index, node ->
                    nodeMapper.map(
                        node,
                        result.feedSource,
                        result.feedKey,
                        result.primaryKeys.getOrNull(index),
                        result.secondaryKeys.getOrNull(index),
                    )
                }
                // Uses the full playable filter, so completed livestreams with replay disabled are
                // removed before pending elements are inserted.
                val playableElements = filterPlayableElements(mappedElements)
                val feedElements = ArrayList<FeedElement?>()
                feedElements.addAll(playableElements)
                // Pending elements are inserted only if some existed when the load began.
                // Positions refer to the already filtered list.
                insertPendingFeedElements(feedElements, hasPendingElements)
                val elements = feedElements.filterNotNull()
                addFeedElements(elements)
                // Subscribes livestreams on the main thread, while the cache update and hydration
                // stay on the caller's thread.
                withContext(Dispatchers.Main.immediate) {
                    subscribeLiveStreams(elements)
                }
                hydrateProducts(elements)
                if (elements.isNotEmpty()) FeedResult.Success else FeedResult.EndOfFeed
            }

            is NetworkUnavailable -> FeedResult.Error.NoInternetConnectionError
        }
    }

    private suspend fun loadFeedElements(): FeedResult {
        cancelFeedJobs()
        if (feedElements.value.isNotEmpty()) {
            return FeedResult.Success
        }
        val deferred = withContext(Dispatchers.IO) {
            ioScope.async { feedRemoteService.fetchPage(pageSize) }.also { loadJob = it }
        }
        if (deferred.isCancelled && loadJob == deferred) {
            return FeedResult.Success
        }
        return when (val result = deferred.await()) {
            is FailureResult -> FeedResult.Error.GeneralError(result.error)

            is EndOfFeedResult -> FeedResult.EndOfFeed

            is RemoteFeedNotFound -> FeedResult.Error.GeneralError(IllegalStateException("Feed not found!"))

            is NetworkUnavailable -> FeedResult.Error.NoInternetConnectionError

            is RemoteFeedPage -> {
                // A newer request replaced this one while it was running.
                if (loadJob != deferred) {
                    return FeedResult.Success
                }
                val mappedElements = result.nodes.mapIndexedNotNull { index, node ->
                    nodeMapper.map(
                        node,
                        result.feedSource,
                        result.feedKey,
                        result.primaryKeys.getOrNull(index),
                        result.secondaryKeys.getOrNull(index),
                    )
                }
                // Filters frameless and unsupported streamables only; no pending elements are
                // inserted on this path.
                val elements = filterSupportedStreamables(mappedElements.filterNot(FeedElement::isFrameless))
                addFeedElements(elements)
                withContext(Dispatchers.Main.immediate) {
                    subscribeLiveStreams(elements)
                }
                hydrateProducts(elements)
                if (elements.isNotEmpty()) FeedResult.Success else FeedResult.EndOfFeed
            }
        }
    }

    private suspend fun loadPreparedFeedElements(): FeedResult {
        cancelFeedJobs()
        if (feedElements.value.isNotEmpty()) {
            return FeedResult.Success
        }
        val deferred = withContext(Dispatchers.IO) {
            // Calls fetchNext instead of fetchPage. The page's feedElements are used as they come,
            // without the mapper or filters.
            ioScope.async { feedRemoteService.fetchNext(pageSize) }.also { loadJob = it }
        }
        if (deferred.isCancelled && loadJob == deferred) {
            return FeedResult.Success
        }
        return when (val result = deferred.await()) {
            is FailureResult -> FeedResult.Error.GeneralError(result.error)

            is EndOfFeedResult -> FeedResult.EndOfFeed

            is RemoteFeedNotFound -> FeedResult.Error.GeneralError(IllegalStateException("Feed not found!"))

            is NetworkUnavailable -> FeedResult.Error.NoInternetConnectionError

            is RemoteFeedPage -> {
                if (loadJob == deferred) {
                    val elements = result.feedElements
                    addFeedElements(elements)
                    withContext(Dispatchers.Main.immediate) {
                        subscribeLiveStreams(elements)
                    }
                    hydrateProducts(elements)
                }
                // Returns Success even for an empty page or a replaced request, never EndOfFeed.
                FeedResult.Success
            }
        }
    }
    /**
     * Loads the feed and caches the already mapped elements of the returned page,
     * without prefetching ads.
     */
    internal suspend fun fetchNextPage(): FeedResult {
        // Same guard order as fetchFirstPage: jobs are cancelled first, and then a cached list
        // ends the call.
        cancelJobs()
        if (localCache.getItems().value.isNotEmpty()) return FeedResult.Success

        val deferred = withContext(Dispatchers.IO) {
            StartPageFetchCoroutine(this@FeedRepositoryImpl)(ioScope)
        }
        if (deferred.isCancelled && loadJob === deferred) return FeedResult.Success

        return when (val result = deferred.awaitUnlessCancelled() ?: return FeedResult.Success) {
            is FailureResult  -> FeedResult.Error.GeneralError(result.error)
            is EndOfFeedResult -> FeedResult.EndOfFeed
            is RemoteFeedNotFound    -> FeedResult.Error.GeneralError(IllegalStateException("Feed not found!"))
            NetworkUnavailable -> FeedResult.Error.NoInternetConnectionError
            is PageResult -> {
                if (loadJob === deferred) {
                    // Takes feedElements from the result directly, so frameless or unsupported
                    // elements are not filtered here.
                    val elements = result.feedElements
                    addFeedElements(elements)
                    subscribeLiveStreams(elements)
                    hydrateProducts(elements)
                    FeedResult.Success
                } else FeedResult.Success
            }
        }
    }

    /**
     * Loads the feed together with an ads prefetch and inserts the pending ad elements.
     */
    internal suspend fun fetchPageWithAds(): FeedResult {
        // Cancels prefetchJob together with loadJob, so an older ads prefetch cannot pair with
        // this load.
        cancelJobs()
        if (localCache.getItems().value.isNotEmpty()) return FeedResult.Success

        val (deferredResponse, prefetchMoreElements) =
            withContext(Dispatchers.IO) {
                // Returns the page request and the prefetch result together; the prefetch result
                // decides whether pending ad elements are inserted.
                StartFetchCoroutine(this@FeedRepositoryImpl)(ioScope)
            }
        if (deferredResponse.isCancelled && loadJob === deferredResponse) return FeedResult.Success

        val response = deferredResponse.awaitUnlessCancelled() ?: return FeedResult.Success
        // A cancelled prefetch ends the call as Success even when the page itself arrived.
        val prefetch = prefetchMoreElements.awaitUnlessCancelled() ?: return FeedResult.Success
        return when (val result = response) {
            is FailureResult -> FeedResult.Error.GeneralError(result.error)
            is EndOfFeedResult -> FeedResult.EndOfFeed
            is RemoteFeedNotFound -> FeedResult.Error.GeneralError(IllegalStateException("Feed not found!"))
            is NetworkUnavailable -> FeedResult.Error.NoInternetConnectionError
            is PageResult -> {
                // Both the page and the prefetch must still be the current jobs; if either was
                // replaced, the result is discarded as Success.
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
                    // Copies the mapped list into an ArrayList before filtering out frameless,
                    // unsupported and non-replayable completed elements.
                    val filtered = filterPlayableElements(ArrayList(elements))
                    val list = ArrayList<FeedElement?>()
                        .apply { addAll(filtered) }
                    // The awaited prefetch flag is passed as includeAds; when it is false,
                    // pendingElements is neither inserted nor pruned.
                    insertPendingElements(list, prefetch)
                    val filteredList = list.filterNotNull()
                    addFeedElements(filteredList)
                    subscribeLiveStreams(filteredList)
                    // Hydration sees the final list, so inserted pending elements with products
                    // are hydrated too.
                    hydrateProducts(filteredList)
                    if (filteredList.isNotEmpty()) FeedResult.Success else FeedResult.EndOfFeed
                } else FeedResult.Success
            }
        }
    }
}

/**
 * Awaits a request that a newer load or clearData may cancel. A cancelled request gives null, so that
 * the replaced call ends as Success; the caller's own cancellation still propagates.
 */
internal suspend fun <T> Deferred<T>.awaitUnlessCancelled(): T? =
    try { await() } catch (e: CancellationException) { if (isCancelled) null else throw e }
