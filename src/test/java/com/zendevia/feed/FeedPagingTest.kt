/*
 * Tests paging and the error results of the feed repository against the stub FeedApiServer, using
 * the sample data and token constants of FeedKindsTest. A channel is paged by cursor to its end.
 * When the feed disappears in the middle of paging, the repository starts over from the first
 * page. Offline, token and server failures each map to a FeedResult error, and the parsers are
 * also checked directly. answering starts a throwaway JDK HttpServer for answers the stub server
 * never gives.
 */
package com.zendevia.feed

import com.zendevia.common.feed.FeedResource
import com.zendevia.example.FeedHost
import com.zendevia.example.FeedHost.Companion.runOffMain
import com.zendevia.feed.FeedKindsTest.Companion.SAMPLE
import com.zendevia.feed.FeedKindsTest.Companion.TOKEN
import com.zendevia.feed.internal.serialization.FeedResponseParser
import com.zendevia.stubs.FeedApiServer
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Later pages by cursor, the feed-not-found reload, and each error result. */
@RunWith(RobolectricTestRunner::class)
class FeedPagingTest {
    private val server = FeedApiServer.start(SAMPLE, TOKEN)
    private val host = FeedHost(server.baseUrl, TOKEN)

    @After
    fun close() = server.close()

    @Test
    fun pagesThroughToTheEndWithEveryElementOnceInOrder() {
        val repository = host.open(FeedHost.parseFeed("channel:c3"))
        assertEquals(FeedResult.Success, runOffMain { repository.getFeedElements() })
        assertEquals(20, repository.feedElements.value.size)
        assertEquals(FeedResult.Success, runOffMain { repository.getMoreFeedElements() })
        assertEquals(FeedResult.Success, runOffMain { repository.getMoreFeedElements() })
        // Pages of 20 leave 20, 40 and then 45 elements; the query count is taken here to show
        // that the EndOfFeed call below sends nothing.
        val requests = server.queries.size
        assertEquals(FeedResult.EndOfFeed, runOffMain { repository.getMoreFeedElements() })
        assertEquals((1..45).map { "c3-v$it" }, repository.feedElements.value.map { it.id })
        assertEquals("no request after the last page", requests, server.queries.size)
        // The second query carries an after: cursor taken from the first page.
        assertTrue(server.queries[1].contains("after:"))
    }

    @Test
    fun feedNotFoundOnALaterPageClearsAndLoadsTheFirstPageAgain() {
        val repository = host.open(FeedHost.parseFeed("channel:c3"))
        runOffMain { repository.getFeedElements() }
        runOffMain { repository.getMoreFeedElements() }
        server.dropFeeds()
        // With the feed gone, the later page is expected to clear the list, reset the index to -1
        // and load the first page again; the last query creates the feed anew.
        assertEquals(FeedResult.Success, runOffMain { repository.getMoreFeedElements() })
        assertEquals((1..20).map { "c3-v$it" }, repository.feedElements.value.map { it.id })
        assertEquals(-1, repository.currentFeedElementIndex.value)
        assertTrue(server.queries.last().contains("createChannelPersonalizedFeed"))
    }

    @Test
    fun singleContentEndsAfterItsItem() {
        val repository = host.open(FeedHost.parseFeed("single:v1"))
        runOffMain { repository.getFeedElements() }
        assertEquals(FeedResult.EndOfFeed, runOffMain { repository.getMoreFeedElements() })
        // Single content stops after its one item, so only one query is ever sent.
        assertEquals(1, server.queries.size)
    }

    @Test
    fun networkOffGivesNoInternetWithoutARequest() {
        host.networkMonitor.isOnline = false
        val repository = host.open(FeedHost.parseFeed("channel:c1"))
        // With the monitor offline, the error comes before any query is sent.
        assertEquals(FeedResult.Error.NoInternetConnectionError, runOffMain { repository.getFeedElements() })
        assertTrue(server.queries.isEmpty())
    }

    @Test
    fun tokenFailureGivesItsMessageWithoutARequest() {
        host.authenticator.failureMessage = "token expired"
        val result = runOffMain { host.open(FeedHost.parseFeed("channel:c1")).getFeedElements() }
        // The authenticator's failure message is passed through as the error's message.
        assertEquals("token expired", (result as FeedResult.Error.GeneralError).e?.message)
        assertTrue(server.queries.isEmpty())
    }

    @Test
    fun httpErrorsAndUnusableAnswersGiveGeneralError() {
        // This host uses a token the stub server does not accept, which gives the first error.
        val wrongToken = FeedHost(server.baseUrl, "other-token")
        // The answers are an empty body, an errors array, an unknown top-level key, data without a
        // feed, and a 500 status.
        val answers = listOf(
            200 to "",
            200 to """{"errors":[{"message":"Cannot parse"}]}""",
            200 to """{"other":{}}""",
            200 to """{"data":{}}""",
            500 to """{"data":null}""",
        )
        val results = listOf(runOffMain { wrongToken.open(FeedHost.parseFeed("channel:c1")).getFeedElements() }) +
            answers.map { (status, body) ->
                answering(status, body) { baseUrl ->
                    runOffMain { FeedHost(baseUrl, TOKEN).open(FeedHost.parseFeed("channel:c1")).getFeedElements() }
                }
            }
        // Each result's toString is used as the failure message, so a failure shows which answer
        // broke.
        results.forEach { assertTrue("$it", it is FeedResult.Error.GeneralError) }
    }

    @Test
    fun errorsBesideNullDataOrAsAnArrayAreReadByBothParsers() {
        val nullData = """{"data":null,"errors":[{"message":"Cannot parse"}]}"""
        val parsed = listOf(
            FeedResponseParser.parse(nullData, FeedResource.Discovery),
            FeedResponseParser.parseFeedResponse(nullData, FeedResource.Discovery),
            FeedResponseParser.parseFeedResponse("""{"errors":[{"message":"Cannot parse"}]}""", FeedResource.Discovery),
        )
        // Errors must be read whether data is null or missing beside them, and by both parse and
        // parseFeedResponse; only the message inside each result's toString is checked.
        parsed.forEach { assertTrue("$it", "$it".contains("Cannot parse")) }
    }

    /** A server that gives every request the same answer, for the answers the feed API should not give. */
    private fun <T> answering(status: Int, body: String, block: (String) -> T): T {
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 takes the system
        // default.
        val fixed = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        fixed.createContext("/fireworql") { exchange ->
            val bytes = body.toByteArray()
            // The JDK server takes -1 to mean no body and otherwise the exact length; 0 would mean
            // a chunked response.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        fixed.start()
        return try {
            block("http://127.0.0.1:${fixed.address.port}")
        } finally {
            // stop(0) shuts down without waiting and runs even when block throws.
            fixed.stop(0)
        }
    }
}
