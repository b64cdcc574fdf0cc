/*
 * Tests how a loaded feed follows livestream status events: push sends an event for a livestream
 * id, and every loaded copy of that livestream is expected to change. It also checks that a
 * channel controller is made only for livestreams that are not replays, that clearData disconnects
 * and the next load connects again, and that cancelJob stops the handling of events. The changes
 * are polled with idleUntil instead of being asserted at once. The last test checks that the
 * fullscreen scope gives one object that serves as both holder and controller.
 */
package com.zendevia.feed

import com.google.gson.Gson
import com.zendevia.channelconn.status.LivestreamStatusEvent.Activated
import com.zendevia.channelconn.status.LivestreamStatusEvent.CompleteLivestream
import com.zendevia.channelconn.status.LivestreamStatusEvent.Paused
import com.zendevia.common.livestream.LivestreamStatus.ACTIVE
import com.zendevia.common.livestream.LivestreamStatus.COMPLETED
import com.zendevia.common.livestream.LivestreamStatus.PAUSED
import com.zendevia.common.livestream.LivestreamStatus.REPLAY
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.di.scope.DiScope
import com.zendevia.example.FeedHost.Companion.idleUntil
import com.zendevia.example.FeedHost.Companion.runOffMain
import com.zendevia.feed.FeedRun.Companion.item
import com.zendevia.feed.FeedRun.Companion.sampleWith
import com.zendevia.feed.fullscreen.FullscreenStateController
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedLiveUpdatesTest {

    @Test
    fun statusEventsUpdateEveryElementWithTheirId() = FeedRun.start(sampleWith {
        // Adding l1 to p1's items puts l1 into the group twice, once from p1 and once from p2, so
        // a single event must update two elements.
        item("playlists", "p1").add("items", Gson().toJsonTree(listOf("l1", "v3")))
    }) {
        val repository = load("playlistgroup:g1") // l1 from p1 and from p2, l2 (completed, with a replay) from p3
        assertEquals(2, repository.livestreams("l1").size)
        push("l1", CompleteLivestream(null, null))
        // A completion without a replay URL marks both copies COMPLETED; the next completion,
        // which carries a URL, turns both into REPLAY with that URL.
        assertTrue(idleUntil { repository.livestreams("l1").all { it.status == COMPLETED } })
        push("l1", CompleteLivestream("https://cdn.example.com/l1.m3u8", 5))
        assertTrue(idleUntil {
            repository.livestreams("l1").all { it.status == REPLAY && it.replay?.replayUrl == "https://cdn.example.com/l1.m3u8" }
        })
        push("l2", CompleteLivestream(null, null))
        // l2 already has a replay, so even a completion without a URL is expected to leave it as
        // REPLAY.
        assertTrue(idleUntil { repository.livestreams("l2").single().status == REPLAY })
    }

    @Test
    fun anActivatedEventUpdatesPayloadStatusAndStartTime() = FeedRun.start {
        val repository = load("channel:c1")
        push("l1", Paused(null))
        assertTrue(idleUntil { repository.livestreams("l1").single().status == PAUSED })
        val payload = MultihostLivestreamProviderPayload("app", "l1-channel", "token")
        push("l1", Activated(payload, "2026-12-17T20:00:00Z"))
        // Activated is expected to set the provider payload, the status ACTIVE and the start time
        // together.
        assertTrue(idleUntil {
            repository.livestreams("l1").single().let {
                it.providerInfo.payload == payload && it.status == ACTIVE && it.startedAtStr == "2026-12-17T20:00:00Z"
            }
        })
    }

    @Test
    fun livestreamsThatAreNotReplaysJoinAndClearDataLeavesEveryChannel() = FeedRun.start(sampleWith {
        item("livestreams", "l2").addProperty("status", "REPLAY")
    }) {
        val repository = load("playlistgroup:g1") // v1, l1, l2 (a replay)
        // Only l1 gets a controller: l2 is marked REPLAY by the sample edit, and v1 is a video.
        assertEquals(setOf("l1"), host.controllers.keys)
        val controller = host.controllers.getValue("l1")
        assertTrue(idleUntil { controller.isConnected })
        repository.clearData()
        // clearData disconnects at once, so no waiting is needed, and it disconnects exactly once.
        assertFalse(controller.isConnected)
        assertEquals(1, controller.disconnectCount)
        // The next list joins again, and its events arrive.
        runOffMain { repository.getFeedElements() }
        // The same controller object is expected to connect again for the new list.
        assertTrue(idleUntil { controller.isConnected })
        push("l1", Paused(null))
        assertTrue(idleUntil { repository.livestreams("l1").single().status == PAUSED })
    }

    @Test
    fun cancelJobStopsTheMessages() = FeedRun.start {
        val repository = load("channel:c1")
        push("l1", Paused(null))
        assertTrue(idleUntil { repository.livestreams("l1").single().status == PAUSED })
        repository.cancelJob()
        push("l1", Activated(null, null))
        // assertFalse on idleUntil expects the wait to end with l1 still PAUSED, so the Activated
        // event was not applied.
        assertFalse(idleUntil { repository.livestreams("l1").single().status != PAUSED })
    }

    @Test
    fun oneFullscreenStateServesHolderAndControllerAndOnlyTheLastIdIsFullscreen() {
        val scope: DiScope = openFeedScope("fullscreen-test") {}
        val holder = scope.provideOrNull<FullscreenStateHolder>()!!
        val controller = scope.provideOrNull<FullscreenStateController>()!!
        assertSame(holder, controller)
        controller.setFullscreen("a")
        controller.setFullscreen("b")
        // setFullscreen keeps a single id: setting b replaces a, and setting null clears it, so
        // isFullscreen(null) is false as well.
        assertEquals(listOf(false, true), listOf(holder.isFullscreen("a"), holder.isFullscreen("b")))
        controller.setFullscreen(null)
        assertEquals(listOf(false, false), listOf(holder.isFullscreen("b"), holder.isFullscreen(null)))
    }
}
