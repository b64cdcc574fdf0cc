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
import com.zendevia.feed.internal.local.LocalFeedStore
import com.zendevia.feed.internal.remote.EmptyResult
import com.zendevia.feed.internal.remote.ErrorResult
import com.zendevia.feed.internal.remote.FeedRemoteService
import com.zendevia.feed.internal.remote.NoNetworkResult
import com.zendevia.feed.internal.remote.RemoteFeedNotFound
import com.zendevia.feed.internal.remote.RemoteFeedPage
import com.zendevia.feed.internal.remote.mapper.FeedElementMapper
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.livestream.LivestreamPlayerFactory
import com.zendevia.logger.LogTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

internal class FeedRepositoryImpl(
    private val localFeedCache: LocalFeedCache,
    private val feedResource: FeedResource,
    private val feedRemoteService: FeedRemoteService,
    private val feedWebSocketService: FeedWebSocketService,
    private val logger: FeedLogger,
    private val adsRepository: AdsRepository,
    private val adOption: AdOption,
    private val livestreamPlayerFactory: LivestreamPlayerFactory,
    private val nodeMapper: FeedElementMapper,
    private val productHydrator: FeedProductsHydrator?,
) : FeedRepository {
    /**
     * Every access casts localFeedCache, so it must also be a LocalFeedStore, or each use throws
     * ClassCastException.
     */
    private val store: LocalFeedStore
        get() = localFeedCache as LocalFeedStore

    /**
     * Page size used when requesting feed pages.
     */
    private val pageSize = 20

    override val feedElements: StateFlow<List<FeedElement>>
        get() = store.feedElements

    override val currentFeedElementIndex: StateFlow<Int>
        get() = store.currentFeedElementIndex

    private val pendingElementsByIndex = LinkedHashMap<Int, FeedElement?>()

    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null
    private var refreshJob: Job? = null
    private var initialLoadJob: Job? = null

    private val hydratedProducts = ConcurrentHashMap<String, List<Product>>()
    /**
     * replay = 1 lets a late subscriber see the last hydration signal. The cache is reset whenever
     * the element list is replaced or cleared.
     */
    private val productHydrationTrigger = MutableSharedFlow<Unit>(replay = 1)

    override val productHydrationResults: SharedFlow<Unit> = productHydrationTrigger
    private var ioScope = createRepositoryScope()

    private fun createRepositoryScope(): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile private var pendingFeedElement: FeedElement? = null

    /**
     * The initial load runs in its own Main scope, not ioScope, so clearData does not stop it;
     * only cancelJob does.
     */
    init {
        initialLoadJob =
            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                loadInitialFeed()
            }
    }

    override suspend fun getFeedElements(): FeedResult = withContext(Dispatchers.IO) {
        loadFeedElements()
    }

    override suspend fun getMoreFeedElements(): FeedResult = withContext(Dispatchers.IO) {
        loadPreparedFeedElements()
    }

    /**
     * This uses equality, not id, and returns -1 when the element is absent.
     */
    override fun getFeedElementIndex(feedElement: FeedElement): Int {
        return feedElements.value.indexOf(feedElement)
    }

    override fun setCurrentFeedElementIndex(feedElement: FeedElement) {
        val index = store.feedElements.value.indexOfFirst {
            it.id == feedElement.id && it.sourcePlaylistId == feedElement.sourcePlaylistId
        }
        // No match by id and playlist is kept as pending. getCurrentFeedElement returns it only
        // when multiple playlists are supported.
        if (index == -1) {
            pendingFeedElement = feedElement
        } else {
            pendingFeedElement = null
            if (index in store.feedElements.value.indices) {
                store.currentFeedElementIndex.value = index
            } else {
                store.logger.e("Index $index is out of feed elements bound!")
            }
        }
    }

    override fun getCurrentFeedElement(isMultiplePlaylistSupported: Boolean): FeedElement? {
        if (isMultiplePlaylistSupported) {
            pendingFeedElement?.let { return it }
        }
        val feedElements = store.feedElements.value
        val index = store.currentFeedElementIndex.value
        // Index -1, set after a clear or a new list, returns null here.
        if ((index >= 0 && feedElements.isNotEmpty()) && (feedElements.size > index)) {
            return feedElements[index]
        }
        return null
    }

    override fun getFeedElementAtIndex(index: Int): FeedElement? {
        return store.feedElements.value.getOrNull(index)
    }

    override fun getFeedElementById(streamableId: String): FeedElement? {
        return store.feedElements.value.firstOrNull { it.id == streamableId }
    }

    override fun currentFeedElementHasNext(): Boolean {
        val feedElements = store.feedElements.value
        val index = store.currentFeedElementIndex.value
        // With 3 elements, index 1 gives 1, so there is a next element. With an empty list and
        // index -1 it gives 0, so there is none.
        val difference = (feedElements.size - 1) - index
        return difference != 0
    }

    override fun currentFeedElementHasPrevious(): Boolean {
        return store.currentFeedElementIndex.value > 0
    }

    override fun updateStreamableStatus(
        streamableId: String,
        status: LivestreamStatus?,
        replay: LivestreamReplay?,
    ) {
        updateStreamableState(streamableId, status, replay, startedAtDate = null)
    }

    override fun updateStreamablePayload(
        streamableId: String,
        newPayload: MultihostLivestreamProviderPayload,
    ) {
        // Only Livestream gets the new payload. Other streamables are replaced with themselves,
        // which changes nothing.
        val streamable = feedElements.value.filter { it.id == streamableId }.filterIsInstance<Streamable>()
        if (streamable.isEmpty()) {
            logger.e("Cannot update null Streamable element payload - $streamableId", LogTarget.REMOTE)
        } else {
            streamable.forEach { livestream ->
                val newStreamable = when (livestream) {
                    is Livestream -> livestream.copy(
                        providerInfo = livestream.providerInfo.copy(
                            payload = newPayload,
                        ),
                    )
                    else -> livestream
                }
                replaceFeedElement(livestream, newStreamable)
            }
        }
    }

    /**
     * Updates are keyed by element id. Every element with that id gets the products, and elements
     * without an entry are untouched.
     */
    override fun updateFeedElementsProducts(updates: Map<String, List<Product>>) {
        val elementUpdates = updates.mapValues { (_, products) ->
            { element: FeedElement -> element.copy(products = products) }
        }
        store.feedElements.update { elements ->
            elements.map { element ->
                elementUpdates[element.id]?.invoke(element) ?: element
            }
        }
    }

    override fun isPageHydrationEnabled(): Boolean = productHydrator?.isEnabled == true

    override fun getHydratedProducts(elementId: String): List<Product>? =
        hydratedProducts[elementId]

    /**
     * Order matters. Children are cancelled, then the scope itself. A fresh scope follows because
     * a cancelled scope cannot launch again.
     */
    override fun clearData() {
        feedWebSocketService.leaveAll()
        store.feedElements.value = emptyList()
        store.currentFeedElementIndex.value = -1
        pendingElementsByIndex.clear()
        ioScope.coroutineContext.cancelChildren()
        hydratedProducts.clear()
        productHydrationTrigger.resetReplayCache()
        ioScope.cancel()
        ioScope = createRepositoryScope()
        cancelFeedJobs()
    }

    override fun cancelJob() {
        initialLoadJob?.cancel()
        initialLoadJob = null
    }

    private fun cancelFeedJobs() {
        loadJob?.cancel()
        loadJob = null
        loadMoreJob?.cancel()
        loadMoreJob = null
        refreshJob?.cancel()
        refreshJob = null
    }

    private suspend fun loadInitialFeed(): FeedResult {
        cancelFeedJobs()
        if (store.feedElements.value.isNotEmpty()) {
            return FeedResult.Success
        }
        val (feedDeferred, pendingDeferred) = withContext(Dispatchers.IO) {
            val feedRequest = ioScope.async { feedRemoteService.loadInitialFeed(feedResource, pageSize) }
            // This captures whether pending entries existed when the request started. The value is
            // passed on as the flag that allows insertion.
            val pendingRequest = ioScope.async { pendingElementsByIndex.isNotEmpty() }
            loadJob = feedRequest
            refreshJob = pendingRequest
            Pair(feedRequest, pendingRequest)
        }
        // A cancelled request that is still the current loadJob ends quietly as Success, before
        // any await.
        if (feedDeferred.isCancelled && loadJob == feedDeferred) {
            return FeedResult.Success
        }
        val (result, hasPendingElements) = Pair(feedDeferred.await(), pendingDeferred.await())
        return when (result) {
            is ErrorResult -> FeedResult.Error.GeneralError(result.error)

            is EmptyResult -> FeedResult.EndOfFeed

            is RemoteFeedNotFound -> FeedResult.Error.GeneralError(IllegalStateException("Feed not found!"))

            is RemoteFeedPage -> {
                // A newer request replaced this one while it was running.
                if (feedDeferred != loadJob || pendingDeferred != refreshJob) {
                    return FeedResult.Success
                }
                // Nodes the mapper rejects are dropped. Ids and variant ids are matched by
                // position and become null when their lists are shorter.
                val mappedElements = result.nodes.mapIndexedNotNull { index, node ->
                    nodeMapper.map(
                        node,
                        result.source,
                        result.sourceId,
                        result.nodeIds.getOrNull(index),
                        result.nodeVariantIds.getOrNull(index),
                    )
                }
                // The initial load also drops COMPLETED livestreams without replay;
                // loadFeedElements does not.
                val playableElements = filterPlayableElements(mappedElements)
                val feedElements = ArrayList<FeedElement?>()
                feedElements.addAll(playableElements)
                // Pending entries go in by ascending index, and each insert shifts the later
                // positions. Entries at 2 and 5 into six elements go in at 2, then at 5 of the
                // seven-element list. An index equal to the size is skipped, and skipped entries
                // stay in the map.
                insertPendingFeedElements(feedElements, hasPendingElements)
                val elements = feedElements.filterNotNull()
                addFeedElements(elements)
                // Joining runs on the main dispatcher, immediately when already on it.
                withContext(Dispatchers.Main.immediate) {
                    feedWebSocketService.joinAll(elements)
                }
                hydrateProducts(elements)
                // A page whose elements were all filtered out is reported as EndOfFeed.
                if (elements.isNotEmpty()) FeedResult.Success else FeedResult.EndOfFeed
            }

            is NoNetworkResult -> FeedResult.Error.NoInternetConnectionError
        }
    }

    private suspend fun loadFeedElements(): FeedResult {
        cancelFeedJobs()
        if (store.feedElements.value.isNotEmpty()) {
            return FeedResult.Success
        }
        val deferred = withContext(Dispatchers.IO) {
            ioScope.async { feedRemoteService.loadInitialFeed(feedResource, pageSize) }.also { loadJob = it }
        }
        if (deferred.isCancelled && loadJob == deferred) {
            return FeedResult.Success
        }
        return when (val result = deferred.await()) {
            is ErrorResult -> FeedResult.Error.GeneralError(result.error)

            is EmptyResult -> FeedResult.EndOfFeed

            is RemoteFeedNotFound -> FeedResult.Error.GeneralError(IllegalStateException("Feed not found!"))

            NoNetworkResult -> FeedResult.Error.NoInternetConnectionError

            is RemoteFeedPage -> {
                // A newer request replaced this one while it was running.
                if (loadJob != deferred) {
                    return FeedResult.Success
                }
                val mappedElements = result.nodes.mapIndexedNotNull { index, node ->
                    nodeMapper.map(
                        node,
                        result.source,
                        result.sourceId,
                        result.nodeIds.getOrNull(index),
                        result.nodeVariantIds.getOrNull(index),
                    )
                }
                val elements = filterSupportedStreamables(mappedElements.filterNot(FeedElement::isFrameless))
                addFeedElements(elements)
                withContext(Dispatchers.Main.immediate) {
                    feedWebSocketService.joinAll(elements)
                }
                hydrateProducts(elements)
                if (elements.isNotEmpty()) FeedResult.Success else FeedResult.EndOfFeed
            }
        }
    }

    private suspend fun loadPreparedFeedElements(): FeedResult {
        cancelFeedJobs()
        // If elements are already loaded, this returns Success without requesting anything.
        if (store.feedElements.value.isNotEmpty()) {
            return FeedResult.Success
        }
        val deferred = withContext(Dispatchers.IO) {
            ioScope.async { feedRemoteService.loadMoreFeed(feedResource, pageSize) }.also { loadJob = it }
        }
        if (deferred.isCancelled && loadJob == deferred) {
            return FeedResult.Success
        }
        return when (val result = deferred.await()) {
            is ErrorResult -> FeedResult.Error.GeneralError(result.error)

            is EmptyResult -> FeedResult.EndOfFeed

            is RemoteFeedNotFound -> FeedResult.Error.GeneralError(IllegalStateException("Feed not found!"))

            NoNetworkResult -> FeedResult.Error.NoInternetConnectionError

            is RemoteFeedPage -> {
                // A stale result is discarded but still reported as Success. Its elements are used
                // as delivered, with no mapping or filtering.
                if (loadJob == deferred) {
                    val elements = result.elements
                    addFeedElements(elements)
                    withContext(Dispatchers.Main.immediate) {
                        feedWebSocketService.joinAll(elements)
                    }
                    hydrateProducts(elements)
                }
                FeedResult.Success
            }
        }
    }

    /**
     * This replaces the whole list rather than appending to it. The index resets to -1, so nothing
     * is selected, and equal elements collapse through distinct().
     */
    private fun addFeedElements(feedElement: List<FeedElement>) {
        store.feedElements.value = emptyList()
        store.currentFeedElementIndex.value = -1
        store.feedElements.update { it.plus(feedElement).distinct() }
        // This cancels hydration still running for the previous list. It must run before the
        // caller calls hydrateProducts, or it would cancel the new job too.
        ioScope.coroutineContext.cancelChildren()
        hydratedProducts.clear()
        productHydrationTrigger.resetReplayCache()
        logger.v("FeedRepo -> Size of the new list: ${feedElement.size}")
    }

    private fun updateStreamableState(
        streamableId: String,
        status: LivestreamStatus?,
        replay: LivestreamReplay?,
        startedAtDate: String?,
    ) {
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

                // This when has no else branch. The compiler accepts it only because Livestream
                // covers every Streamable.
                val newStreamable =
                    when (livestream) {
                        is Livestream -> livestream.copy(
                            replay = replay ?: livestream.replay,
                            startedAtStr = startedAtDate ?: livestream.startedAtStr,
                            status = newStatus,
                        )
                    }

                replaceFeedElement(livestream, newStreamable)
            }
        }
    }

    /**
     * This matches by equality, so every equal element is replaced.
     */
    private fun replaceFeedElement(oldFeedElement: FeedElement, newFeedElement: FeedElement) {
        store.feedElements.update { elements ->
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
     * Triggers background hydration for any elements on the current page that
     * carry product IDs. Safe to call when isEnabled is false — it becomes a no-op.
     */
    private fun hydrateProducts(feedElements: List<FeedElement>) {
        val hydrator = productHydrator ?: return
        if (!hydrator.isEnabled) return
        val feedElementsWithProducts = feedElements.filter { it.products.isNotEmpty() }
        if (feedElementsWithProducts.isEmpty()) return

        // Products are deduped by id, and the copy that is kept has its selection cleared.
        // Selected unit ids are gathered before dedup. If two elements carry "p1" with units "u1"
        // and "u2", one "p1" with no selection is sent, along with {u1, u2}.
        val allProducts = feedElementsWithProducts.flatMap { it.products }
        val idBearingProducts = allProducts.filter { !it.id.isNullOrEmpty() }

        // Dedup by product id, picking one source product per id.
        val products = idBearingProducts
            .distinctBy { it.id }
            .map { it.copy(selectedProductUnitId = null) }

        if (products.isEmpty()) return

        val selectedUnitIds = idBearingProducts.mapNotNull { it.selectedProductUnitId }.toSet()

        // This runs in ioScope, so clearData and the next addFeedElements cancel it.
        ioScope.launch {
            hydrateProductsJob(
                hydrator = hydrator,
                products = products,
                selectedUnitIds = selectedUnitIds,
                allFeedElements = feedElementsWithProducts,
                feedRepository = this@FeedRepositoryImpl,
            )
        }
    }

    private fun insertPendingFeedElements(
        feedElements: ArrayList<FeedElement?>,
        isMultiplePlaylistSupported: Boolean,
    ) {
        if (isMultiplePlaylistSupported) {
            val sortedElements = pendingElementsByIndex.toSortedMap()
            for (item in sortedElements) {
                val index = item.key
                val value = item.value
                if (value == null || index !in feedElements.indices) {
                    continue
                }
                feedElements.add(index, value)
                pendingElementsByIndex.remove(index)
            }
        }
    }

    /**
     * Non-streamables and replays are always kept. IVS needs single-host support and AGORA needs
     * multi-host support; any other provider is dropped.
     */
    private fun filterSupportedStreamables(feedElements: List<FeedElement>): List<FeedElement> {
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

    private fun filterPlayableElements(feedElement: List<FeedElement>): List<FeedElement> =
        feedElement
            .filterNot(FeedElement::isFrameless) // filter frameless streamable out!
            .let(::filterSupportedStreamables)
            .filter { feedItem ->
                if (feedItem is Livestream) {
                    when (feedItem.status) {
                        LivestreamStatus.ACTIVE,
                        LivestreamStatus.WAITING_ROOM,
                        LivestreamStatus.INACTIVE,
                        LivestreamStatus.REPLAY,
                        -> true

                        // A completed livestream stays only when its replay is enabled.
                        LivestreamStatus.COMPLETED -> feedItem.replayEnabled
                    }
                } else {
                    true
                }
            }
}
