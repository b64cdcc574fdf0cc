/*
 * Tests the product hydration that the feed repository runs over each loaded page: what is sent to
 * a FeedProductsHydrator, how the answers map back to elements, and how a failure, a cancellation,
 * or a disabled or absent hydrator is handled. Results are read in two ways: getHydratedProducts
 * for one element id, and the replay cache of getProductHydrationResults, which is expected to
 * hold one map keyed by element id. The private Hydrator records each call so a test can check
 * what was sent and on which thread. The last tests cover updateFeedElementsProducts,
 * FeedElementPlaylistMapper and HashUtils.combineHash.
 */
package com.zendevia.feed

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.hydration.FeedProductsHydrator
import com.zendevia.common.product.Product
import com.zendevia.example.FeedHost.Companion.idleUntil
import com.zendevia.example.FeedHost.Companion.runOffMain
import com.zendevia.feed.FeedRun.Companion.SAMPLE
import com.zendevia.feed.FeedRun.Companion.item
import com.zendevia.feed.FeedRun.Companion.sampleWith
import com.zendevia.feed.internal.FeedElementPlaylistMapper
import com.zendevia.feed.internal.HashUtils
import com.zendevia.stubs.StubFeedProductsHydrator
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.awaitCancellation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FeedHydrationTest {

    /** Answers with [answer] and records what each call was sent, and whether it ran on the main thread. */
    private class Hydrator(override val isEnabled: Boolean = true, val answer: suspend (List<Product>) -> List<Product>) :
        FeedProductsHydrator {
        /**
         * CopyOnWriteArrayList lets the test thread iterate the list while hydration calls append
         * to it from another thread.
         */
        val requests = CopyOnWriteArrayList<Pair<List<Product>, Set<String>>>()
        @Volatile var onMain = false

        override suspend fun hydrateProducts(products: List<Product>, selectedProductUnitIds: Set<String>): List<Product> {
            requests += products to selectedProductUnitIds
            // Once any call has run on the main looper the flag stays true, so a single
            // main-thread call fails the later assertFalse.
            onMain = onMain || Looper.myLooper() == Looper.getMainLooper()
            return answer(products)
        }
    }

    @Test
    fun eachPageIsHydratedAndTheResultsAreKeyedByElement() = FeedRun.start(setup = {
        hydrator = StubFeedProductsHydrator()
        loadRunData(SAMPLE, withRmnAds = false) // prod-1 costs 79 instead of 89
    }) {
        val repository = load("channel:c1") // products: v1 prod-1, v3 prod-2, l1 prod-1
        assertTrue(repository.isPageHydrationEnabled())
        assertTrue(idleUntil { repository.getProductHydrationResults().replayCache.isNotEmpty() })
        // One cached map is expected, keyed by the elements that carry products; v2 has none, so
        // it is absent here and null below.
        assertEquals(setOf("v1", "v3", "l1"), repository.getProductHydrationResults().replayCache.single().keys)
        // The price comes from the hydrator's answer, not from the feed: l1's single unit costs
        // 79, compared exactly with a delta of 0.0.
        assertEquals(79.0, repository.getHydratedProducts("l1")!!.single().units.single().price.amount, 0.0)
        assertEquals(listOf("prod-2"), repository.getHydratedProducts("v3")!!.map { it.id })
        assertNull(repository.getHydratedProducts("v2"))
    }

    @Test
    fun productsWithAnIdGoOnceWithoutSelectionAndComeBackWithEachElementsUnit() {
        // The answer drops the selected unit and sets a fixed internalId, so the assertions below
        // show that the repository puts each element's own values back.
        val hydrator = Hydrator { sent -> sent.map { it.copy(name = "Hydrated", internalId = "catalogue", selectedProductUnitId = null) } }
        FeedRun.start(sampleWith {
            val v1Product = item("videos", "v1").getAsJsonArray("products")[0].asJsonObject
            v1Product.add("selectedProductUnitIds", Gson().toJsonTree(listOf("prod-1-u1", "prod-1-u2")))
            item("videos", "v3").getAsJsonArray("products")[0].asJsonObject.add("id", JsonNull.INSTANCE)
        }, setup = { this.hydrator = hydrator }) {
            val repository = load("channel:c1") // v1: prod-1 selecting u1, prod-1 selecting u2; l1: prod-1; v3: a product without id
            assertTrue(idleUntil { repository.getHydratedProducts("v1") != null })
            // A single request is expected: the prod-1 entries of v1 and l1 collapse into one
            // product, and v3's product without an id is left out.
            val (sent, selectedUnits) = hydrator.requests.single()
            // Products are sent with no selectedProductUnitId; the units travel separately as the
            // second argument, here both of v1's.
            assertEquals(listOf("prod-1" to null), sent.map { it.id to it.selectedProductUnitId })
            assertEquals(setOf("prod-1-u1", "prod-1-u2"), selectedUnits)
            // v1 gets one hydrated copy per selected unit, keeping the hydrator's name but with
            // internalId prod-1 rather than catalogue.
            assertEquals(
                listOf(Triple("Hydrated", "prod-1", "prod-1-u1"), Triple("Hydrated", "prod-1", "prod-1-u2")),
                repository.getHydratedProducts("v1")!!.map { Triple(it.name, it.internalId, it.selectedProductUnitId) },
            )
            assertEquals(listOf("Hydrated"), repository.getHydratedProducts("l1")!!.map { it.name })
            assertFalse(hydrator.onMain)
        }
    }

    @Test
    fun aFailedHydrationIsOnlyLogged() {
        val hydrator = Hydrator { error("catalogue down") }
        FeedRun.start(setup = { this.hydrator = hydrator }) {
            val repository = load("channel:c1")
            // The failure's message is expected in a log under the Feed tag, and nothing is stored
            // anywhere.
            assertTrue(idleUntil { ShadowLog.getLogsForTag("Feed").any { "catalogue down" in it.msg } })
            assertNull(repository.getHydratedProducts("v1"))
            assertTrue(repository.getProductHydrationResults().replayCache.isEmpty())
        }
    }

    @Test
    fun aNewListOrClearDataDropsTheHydrationStillRunning() {
        val cancelled = AtomicInteger()
        // Suspends until cancelled and counts each cancellation before rethrowing, so the
        // coroutine still ends as cancelled.
        val hydrator = Hydrator { try { awaitCancellation() } catch (e: CancellationException) { cancelled.incrementAndGet(); throw e } }
        FeedRun.start(sampleWith {
            // Giving c3-v1 the products of v1 lets the c3 first page send something to hydrate.
            item("videos", "c3-v1").add("products", item("videos", "v1")["products"])
        }, setup = { this.hydrator = hydrator }) {
            val repository = load("channel:c3")
            assertTrue(idleUntil { hydrator.requests.size == 1 })
            server.dropFeeds() // the next page finds no feed: the first page is loaded again, a new list
            assertEquals(FeedResult.Success, runOffMain { repository.getMoreFeedElements() })
            // The reloaded first page is a new list, so the suspended first call is cancelled and
            // a second request is made for the new page.
            assertTrue(idleUntil { cancelled.get() == 1 && hydrator.requests.size == 2 })
            repository.clearData()
            // clearData cancels the second suspended call too, which brings the count to two.
            assertTrue(idleUntil { cancelled.get() == 2 })
        }
    }

    @Test
    fun aDisabledOrMissingHydratorIsSentNothing() {
        val hydrator = Hydrator(isEnabled = false) { it }
        FeedRun.start(setup = { this.hydrator = hydrator }) {
            val repository = load("channel:c1")
            assertFalse(repository.isPageHydrationEnabled())
            // assertFalse on idleUntil expects the wait to end without any request arriving.
            assertFalse(idleUntil { hydrator.requests.isNotEmpty() })
            host.hydrator = null
            // With no hydrator at all, a freshly opened repository reports hydration as disabled;
            // no page has to be loaded for that.
            assertFalse(open("channel:c1").isPageHydrationEnabled())
        }
    }

    @Test
    fun updateFeedElementsProductsReplacesTheProductsOfTheListedElements() = FeedRun.start {
        val repository = load("channel:c1")
        val before = repository.feedElements.value
        val product = repository.getFeedElementById("v1")!!.products.single().copy(name = "Updated")
        // gone matches no element and is ignored.
        repository.updateFeedElementsProducts(mapOf("v2" to listOf(product), "l1" to listOf(product), "gone" to emptyList()))
        repository.feedElements.value.forEachIndexed { index, element ->
            if (element.id == "v2" || element.id == "l1") assertEquals(listOf(product), element.products)
            else assertSame(before[index], element)
        }
    }

    @Test
    fun playlistMapperGivesVideosAndLivestreamsThePlaylists() = FeedRun.start {
        val repository = load("channel:c1")
        val video = repository.getFeedElementById("v1") as Video
        val livestream = repository.getFeedElementById("l1") as Livestream
        val mapper = FeedElementPlaylistMapper(listOf("p1", "p2"))
        // Both element types get the whole playlist list in the given order, and their other
        // fields stay equal.
        assertEquals(video.copy(playlists = listOf("p1", "p2")), mapper(video))
        assertEquals(livestream.copy(playlists = listOf("p1", "p2")), mapper(livestream))
    }

    @Test
    fun combineHashAddsTheStringHashThenMultipliesAndWraps() {
        // With "a".hashCode() = 97, (0 + 97) * 31 = 3007; with "b" at 98, (1 + 98) * 10 = 990.
        assertEquals(3007, HashUtils.combineHash("a", 0, 31))
        assertEquals(990, HashUtils.combineHash("b", 1, 10))
        // Int.MAX_VALUE doubled overflows in Int arithmetic and wraps to -2.
        assertEquals(-2, HashUtils.combineHash("", Int.MAX_VALUE, 2))
    }
}
