// The example: starts the stub feed server on 127.0.0.1, opens one feed through the module's DI
// and prints what the module gives. Run it as the README says, e.g.
//   mvn -q test -Dtest=FeedExample -Dfeed=playlist:c1:p1 -Ddata=stubs/sample.json -Dpages=2
// Options: -Dpages=N, -Dads=true (retail media ads from the data), -Doffline=true, -DtokenFailure=MESSAGE, -Dhydrate=true (prices from the data),
// -Dselect=ID (then move to the next element), -Devents=ID=EVENT,... (EVENT: active, paused,
// completed, completed-replay, payload) and -Dclear=true.
package com.zendevia.example

import com.zendevia.channelconn.status.LivestreamStatusEvent
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.example.FeedHost.Companion.idleUntil
import com.zendevia.example.FeedHost.Companion.runOffMain
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.stubs.FeedApiServer
import com.zendevia.stubs.StubFeedProductsHydrator
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the Android classes the module uses on a plain JVM, and its main looper
 * stays paused until FeedHost pumps it.
 */
@RunWith(RobolectricTestRunner::class)
class FeedExample {

    @Test
    fun run() {
        // The same file feeds the stub server and loadRunData.
        val data = System.getProperty("data") ?: "stubs/sample.json"
        // The server and FeedHost get the same token string, and use closes the server at the end,
        // also when the run throws.
        FeedApiServer.start(data, "example-token").use { server ->
            val host = FeedHost(server.baseUrl, "example-token")
            // This must come before loadRunData, which fills in prices only for a
            // StubFeedProductsHydrator, and before open, which binds a hydrator only when one is
            // set.
            if (System.getProperty("hydrate") == "true") host.hydrator = StubFeedProductsHydrator()
            host.loadRunData(data, withRmnAds = System.getProperty("ads") == "true")
            host.networkMonitor.isOnline = System.getProperty("offline") != "true"
            // Stays null when the property is absent.
            host.authenticator.failureMessage = System.getProperty("tokenFailure")
            // Without -Dfeed, the discovery feed is opened. An unknown kind makes parseFeed throw.
            val repository = host.open(FeedHost.parseFeed(System.getProperty("feed") ?: "discovery"))

            // The call goes through runOffMain because the module may post work to the main
            // thread, which runs only while the looper is pumped.
            println("getFeedElements: ${describe(runOffMain { repository.getFeedElements() })}")
            // The first page is already loaded, so pages=3 gives two more calls. A missing or
            // unparseable value, or 0, gives none.
            repeat((System.getProperty("pages")?.toIntOrNull() ?: 1) - 1) {
                println("getMoreFeedElements: ${describe(runOffMain { repository.getMoreFeedElements() })}")
            }
            printElements(repository)
            if (host.hydrator != null) {
                // Waits for the first hydration emission or two seconds, whichever comes first.
                // The result is ignored, so the prices printed below may still be empty.
                idleUntil { repository.getProductHydrationResults().replayCache.isNotEmpty() }
                // Each line lists, for one element, the unit price amounts of each hydrated
                // product, or an empty list when none are stored.
                repository.feedElements.value.filter { it.products.isNotEmpty() }.forEach { element ->
                    val prices = repository.getHydratedProducts(element.id).orEmpty()
                        .map { product -> product.units.map { it.price.amount } }
                    println("hydrated ${element.id}: $prices")
                }
            }
            // Prints 0 when there is no hydrator or it is not a StubFeedProductsHydrator.
            println("hydration requests: ${(host.hydrator as? StubFeedProductsHydrator)?.requests?.size ?: 0}")
            System.getProperty("select")?.let { id -> select(repository, id) }
            // Entries without "=" are dropped, so "v1=active,v2" pushes only to v1. The id is the
            // text before the first "=" and the event the text after it.
            System.getProperty("events")?.split(",")?.filter { it.contains("=") }?.forEach { event ->
                push(host, event.substringBefore("="), event.substringAfter("="))
                // The condition is never true, so this always pumps the main looper for the full
                // two seconds, which gives the module time to apply the event before the list is
                // printed.
                idleUntil { false.also { Thread.sleep(50) } }
                printElements(repository)
            }
            if (System.getProperty("clear") == "true") {
                repository.clearData()
                println("clearData: ${repository.feedElements.value.size} elements, index ${repository.currentFeedElementIndex.value}")
                // Only channels that the module requested through the factory appear here.
                host.controllers.forEach { (id, controller) ->
                    println("channel $id connected=${controller.isConnected} disconnects=${controller.disconnectCount}")
                }
            }
            // This stops only the collector started when the repository was built.
            repository.cancelJob()
        }
    }

    private fun select(repository: FeedRepository, id: String) {
        // getFeedElementById matches by id alone and takes the first match. A miss prints and
        // returns.
        val element = repository.getFeedElementById(id) ?: return println("select $id: not loaded")
        // The element came from the list itself, so its id and playlist match and the index is set
        // rather than kept pending.
        repository.setCurrentFeedElementIndex(element)
        println("select $id: index ${repository.currentFeedElementIndex.value}, " +
            "hasNext ${repository.currentFeedElementHasNext()}, hasPrevious ${repository.currentFeedElementHasPrevious()}")
        // Past the last element this gives null, and nothing moves.
        repository.getFeedElementAtIndex(repository.currentFeedElementIndex.value + 1)?.let { next ->
            repository.setCurrentFeedElementIndex(next)
            println("moved to ${repository.getCurrentFeedElement()?.id}: index ${repository.getFeedElementIndex(next)}")
        }
    }

    private fun push(host: FeedHost, id: String, event: String) {
        // A source exists only once the module has asked the factory for that element id.
        val source = host.statusSources[id] ?: return println("events: no channel for $id")
        // Any other name, including "completed", becomes a CompleteLivestream with no replay.
        source.push(
            when (event) {
                "active" -> LivestreamStatusEvent.Activated(null, "2026-12-17T20:00:00Z")
                "payload" -> LivestreamStatusEvent.Activated(MultihostLivestreamProviderPayload("app", "$id-channel", "token"), null)
                "paused" -> LivestreamStatusEvent.Paused("2026-12-17T20:00:00Z")
                "completed-replay" -> LivestreamStatusEvent.CompleteLivestream("https://cdn.example.com/$id-replay.m3u8", 0)
                else -> LivestreamStatusEvent.CompleteLivestream(null, null)
            }
        )
        println("pushed $event to $id")
    }

    private fun printElements(repository: FeedRepository) =
        repository.feedElements.value.forEachIndexed { index, element -> println("  $index ${describe(element)}") }

    /**
     * Only GeneralError shows its cause's message. Every other result is shown by its class name.
     */
    private fun describe(result: FeedResult): String = when (result) {
        is FeedResult.Error.GeneralError -> "GeneralError(${result.e?.message})"
        else -> result.javaClass.simpleName
    }

    /**
     * The when has no else, so it compiles only while Video and Livestream cover every
     * FeedElement. The shared suffix is added to both.
     */
    private fun describe(element: FeedElement): String = when (element) {
        is Video -> "Video ${element.id} \"${element.callToActionText}\" badge=${element.badge}"
        is Livestream -> "Livestream ${element.id} \"${element.caption}\" status=${element.status} " +
            "replay=${element.replay?.replayUrl} startedAt=${element.startedAtStr} payload=${element.providerInfo.payload?.channelName}"
    } + " playlist=${element.sourcePlaylistId} products=${element.products.size}"
}
