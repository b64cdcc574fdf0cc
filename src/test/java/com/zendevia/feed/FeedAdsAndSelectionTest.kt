/*
 * Tests how the feed repository places ads from the ads source into loaded pages, how the ads
 * fetch races the page request, and how selection and clearData behave. Each test is a
 * FeedRun.start body, optionally given a setup block that configures the host, for example with ad
 * data or a stub hydrator. The ad map is keyed by list position. The assertions expect an ad whose
 * key lies past the loaded list to wait in pendingElements until a later page makes the list long
 * enough.
 */
package com.zendevia.feed

import com.zendevia.ads.AdsRepository
import com.zendevia.ads.VideoAd
import com.zendevia.common.ad.AdOption
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.example.FeedHost.Companion.idleUntil
import com.zendevia.example.FeedHost.Companion.runOffMain
import com.zendevia.feed.FeedRun.Companion.SAMPLE
import com.zendevia.stubs.FeedApiServer
import com.zendevia.stubs.StubFeedProductsHydrator
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedAdsAndSelectionTest {

    @Test
    fun adsGoInAtTheirIndexesOnTheFirstPageAndTheLaterOnes() = FeedRun.start(setup = { loadRunData(SAMPLE, withRmnAds = true) }) {
        val repository = load("channel:c3") // 45 videos; ads at 1 and 22
        // The first page holds 20 videos plus the ad keyed 1, so the list has 21 elements, indexes
        // 0 to 20, and key 22 lies past its end.
        assertEquals(listOf("c3-v1", "rmn-1", "c3-v2"), repository.ids.take(3))
        assertEquals(21, repository.ids.size)
        assertEquals(FeedResult.Success, runOffMain { repository.getMoreFeedElements() })
        // The second page appends 20 more videos, so position 22 now exists and the pending ad
        // lands between c3-v21 and c3-v22; 21 + 20 + 1 gives the 42 checked next.
        assertEquals(listOf("c3-v21", "rmn-2", "c3-v22"), repository.ids.subList(21, 24))
        assertEquals(42, repository.ids.size)
    }

    @Test
    fun adsGoInByAscendingIndexAndOnePastTheListStaysPending() = FeedRun.start(setup = { loadRunData(SAMPLE, withRmnAds = true) }) {
        val ads = host.adsRepository.rmnAds
        val third = (ads.getValue(22) as Video).copy(id = "rmn-3")
        // linkedMapOf keeps the insertion order 3, 8, 1, so the expected list shows that ads go in
        // by ascending key rather than in map order.
        host.adsRepository.rmnAds = linkedMapOf(3 to ads.getValue(22), 8 to third, 1 to ads.getValue(1))
        val repository = load("channel:c1")
        assertEquals(listOf("v1", "rmn-1", "v2", "rmn-2", "v3", "l1", "v4", "v5"), repository.ids)
        // Inserting key 1 and then key 3 grows the six-element channel to eight, indexes 0 to 7;
        // key 8 equals the size, so that copy is not appended and waits in pendingElements.
        assertEquals(mapOf(8 to third), repository.pendingElements)
    }

    @Test
    fun adsFetchRunsBesideThePageRequestWithinItsTimeout() = FeedRun.start(setup = { loadRunData(SAMPLE, withRmnAds = true) }) {
        val ads = host.adsRepository.rmnAds
        // No timeout set (10 s): ads that answer after the page request has gone out, and 1.5 s later.
        host.adsSource = adsSource { while (server.queries.isEmpty()) delay(10); delay(1500); ads }
        assertEquals("rmn-1", load("channel:c1").ids[1])
        // 1 s: ads that take 20 s are given up, and the page comes without them.
        host.adOption = AdOption(adsFetchTimeoutInSeconds = 1)
        host.adsSource = adsSource { delay(20_000); ads }
        // Five seconds leaves room above the one-second timeout but stays far below the 20 s
        // delay, so passing shows the ads call was given up rather than awaited.
        val start = System.nanoTime()
        assertEquals(listOf("v1", "v2", "v3", "l1", "v4", "v5"), load("channel:c1").ids)
        assertTrue(System.nanoTime() - start < 5_000_000_000)
    }

    @Test
    fun selectionGoesByIdAndPlaylistAndKeepsAnElementNotLoadedPending() = FeedRun.start {
        val repository = load("channel:c1") // v1 v2 v3 l1 v4 v5, none from a playlist
        // Right after loading no element is current yet.
        assertNull(repository.getCurrentFeedElement())
        val l1 = repository.getFeedElementById("l1")!!
        repository.setCurrentFeedElementIndex(l1)
        // l1 is the fourth element of the channel, hence index 3.
        assertEquals(3, repository.currentFeedElementIndex.value)
        assertSame(l1, repository.getCurrentFeedElement())
        assertTrue(repository.currentFeedElementHasNext() && repository.currentFeedElementHasPrevious())

        val fromPlaylist = (repository.getFeedElementById("v1") as Video).copy(analyticsSource = "p1")
        // A copy of v1 carrying an analyticsSource is expected to leave the index at 3; only
        // getCurrentFeedElement(true) returns the copy, while the plain getter still gives l1.
        repository.setCurrentFeedElementIndex(fromPlaylist)
        assertEquals(3, repository.currentFeedElementIndex.value)
        assertSame(l1, repository.getCurrentFeedElement())
        assertSame(fromPlaylist, repository.getCurrentFeedElement(true))

        val last = repository.getFeedElementAtIndex(5)!!
        repository.setCurrentFeedElementIndex(last)
        assertSame(last, repository.getCurrentFeedElement(true))
        assertEquals(5, repository.getFeedElementIndex(last))
        // Index 5 is the last of six elements, so there is no next; index 0 below has no previous,
        // and index 6 gives null instead of throwing.
        assertFalse(repository.currentFeedElementHasNext())
        repository.setCurrentFeedElementIndex(repository.getFeedElementAtIndex(0)!!)
        assertFalse(repository.currentFeedElementHasPrevious())
        assertNull(repository.getFeedElementAtIndex(6))
    }

    @Test
    fun clearDataDropsElementsIndexPendingAdsAndHydrationResults() = FeedRun.start(setup = {
        hydrator = StubFeedProductsHydrator()
        loadRunData(SAMPLE, withRmnAds = true)
    }) {
        val repository = load("channel:c1") // the ad at 22 stays pending
        // Selecting an element moves the index off -1, so the reset by clearData can be observed.
        repository.setCurrentFeedElementIndex(repository.getFeedElementAtIndex(2)!!)
        // Waiting for v1's hydrated products makes sure there is a result for clearData to drop.
        assertTrue(idleUntil { repository.getHydratedProducts("v1") != null })
        repository.clearData()
        assertEquals(emptyList<FeedElement>(), repository.feedElements.value)
        assertEquals(-1, repository.currentFeedElementIndex.value)
        assertTrue(repository.pendingElements.isEmpty())
        assertNull(repository.getHydratedProducts("v1"))
        // An empty replayCache shows that the replayed results are dropped as well, not only the
        // lookup for each element.
        assertTrue(repository.getProductHydrationResults().replayCache.isEmpty())
    }

    /**
     * Builds an AdsRepository whose between-video ads call suspends in answer, so each test can
     * shape the timing, and whose video-ad download always yields an empty list.
     */
    private fun adsSource(answer: suspend () -> Map<Int, FeedElement>) = object : AdsRepository {
        override suspend fun createRmnBetweenAdVideosFrom() = answer()
        override suspend fun downloadVideoAds(channelId: String, vastXml: String) = emptyList<VideoAd>()
    }
}
