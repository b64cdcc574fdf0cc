/*
 * Checks that each feed kind, written as a spec string that FeedHost.parseFeed turns into a
 * resource, loads the expected first page from the stub FeedApiServer in the expected order. JUnit
 * builds a fresh instance for every test, so each test gets its own server, and a host loaded
 * without ads. firstPage opens a repository, runs getFeedElements through runOffMain and returns
 * the result together with the repository; assertIds adds the Success check and the id order. The
 * last tests cover the not-found error, the filtering of livestreams that depends on the player,
 * and elements that are dropped.
 */
package com.zendevia.feed

import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.example.FeedHost
import com.zendevia.example.FeedHost.Companion.runOffMain
import com.zendevia.feed.FeedRun.Companion.item
import com.zendevia.stubs.FeedApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each FeedResource kind loads its first page through DI, the query classes and the stub server. */
@RunWith(RobolectricTestRunner::class)
class FeedKindsTest {
    /**
     * These fields are var because framelessAndCompletedWithoutReplayGo replaces them with a
     * server serving edited data and a host that points at it.
     */
    private var server = FeedApiServer.start(SAMPLE, TOKEN)
    private var host = FeedHost(server.baseUrl, TOKEN).apply { loadRunData(SAMPLE, withRmnAds = false) }

    /**
     * Closes whichever server is current, including a replaced one.
     */
    @After
    fun close() = server.close()

    private fun firstPage(spec: String): Pair<FeedResult, FeedRepository> {
        val repository = host.open(FeedHost.parseFeed(spec))
        return runOffMain { repository.getFeedElements() } to repository
    }

    private fun assertIds(spec: String, vararg ids: String): FeedRepository {
        val (result, repository) = firstPage(spec)
        assertEquals(FeedResult.Success, result)
        assertEquals(ids.toList(), repository.feedElements.value.map { it.id })
        return repository
    }

    @Test
    fun discovery() {
        assertIds("discovery", "v1", "v2", "l1", "v3", "v4")
    }

    @Test
    fun channel() {
        val elements = assertIds("channel:c1", "v1", "v2", "v3", "l1", "v4", "v5").feedElements.value
        assertEquals("Summer sneakers", (elements[0] as Video).callToActionText)
        assertEquals(1, elements[0].products.size)
        assertEquals("channel", (elements[0] as Video).source)
    }

    @Test
    fun playlist() {
        assertIds("playlist:c1:p1", "v1", "v3", "v5")
    }

    @Test
    fun dynamicContent() {
        assertIds("dynamic:c1:category=shoes", "v3", "v1", "v5")
    }

    @Test
    fun shareUrl() {
        // v3, named by the share URL, comes first, followed by the rest of the channel in its
        // usual order.
        assertIds("share:${FeedHost.SHARE_BASE_URL}/v3", "v3", "v1", "v2", "l1", "v4", "v5")
    }

    @Test
    fun channelHashtag() {
        assertIds("hashtag:c1:shoes", "v1", "v3", "v5")
    }

    @Test
    fun sku() {
        assertIds("sku:c1:sku-1", "v1", "l1")
    }

    @Test
    fun channelVideo() {
        // The ids come back in the order the spec lists them, not in the order of the channel.
        assertIds("channelvideo:c1:v3,v1", "v3", "v1")
    }

    @Test
    fun singleContent() {
        val livestream = assertIds("single:l1", "l1").feedElements.value.single() as Livestream
        assertEquals(com.zendevia.common.livestream.LivestreamStatus.ACTIVE, livestream.status)
    }

    @Test
    fun videoAdsKeepOnlyAdsWithMedia() {
        val ad = assertIds("videoads:c1:vast", "vast-1").feedElements.value.single() as Video
        assertEquals(com.zendevia.common.video.Badge.AD, ad.badge)
        // An empty query log shows that this kind sends no feed API request at all.
        assertTrue(server.queries.isEmpty())
    }

    @Test
    fun playlistGroupTakesEachPlaylistsFirstItem() {
        val elements = assertIds("playlistgroup:g1", "v1", "l1", "l2").feedElements.value
        // Each element records the playlist it was taken from, one for each playlist in the group.
        assertEquals(listOf("p1", "p2", "p3"), elements.map { it.sourcePlaylistId })
        assertEquals("Sneakers", (elements[0] as Video).callToActionText)
    }

    @Test
    fun unknownIdGivesTheNotFoundResult() {
        val (result, repository) = firstPage("playlist:c1:nope")
        // A playlist id the server does not know gives a GeneralError carrying this message and
        // leaves the list empty.
        assertEquals("Feed not found!", (result as FeedResult.Error.GeneralError).e?.message)
        assertTrue(repository.feedElements.value.isEmpty())
    }

    @Test
    fun livestreamsStayOnlyWhenThePlayerSupportsThemOrTheyAreReplays() {
        host.playerFactory.isSingleHostSupported = false
        // With single-host support off, l1 drops out of channel c1.
        assertIds("channel:c1", "v1", "v2", "v3", "v4", "v5")
        host.playerFactory.isMultiHostSupported = false
        // Turning off multi-host support as well leaves only v6 in channel c2.
        assertIds("channel:c2", "v6")
    }

    @Test
    fun framelessAndCompletedWithoutReplayGo() {
        val data = FeedRun.sampleWith {
            item("videos", "v6").addProperty("videoType", "frameless")
            item("livestreams", "l2").addProperty("replayEnabled", false)
        }
        server.close()
        server = FeedApiServer.start(data, TOKEN)
        host = FeedHost(server.baseUrl, TOKEN)
        val (result, repository) = firstPage("channel:c2")
        // Making v6 frameless and turning off l2's replay empties channel c2, so the first page
        // reports EndOfFeed rather than Success.
        assertEquals(FeedResult.EndOfFeed, result)
        assertTrue(repository.feedElements.value.isEmpty())
    }

    companion object {
        const val SAMPLE = "stubs/sample.json"
        const val TOKEN = "test-token"
    }
}
