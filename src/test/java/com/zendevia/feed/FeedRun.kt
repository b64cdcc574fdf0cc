/*
 * Starts a FeedApiServer over a JSON data file and a FeedHost aimed at its base URL with the same
 * token. It runs a test block against both and closes the server when the block returns or throws.
 * Tests open or load feeds through the host, push livestream events into its status sources and
 * read back element ids. sampleWith writes an edited copy of the sample data to a temporary file
 * to start from.
 */
package com.zendevia.feed

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zendevia.channelconn.status.LivestreamStatusEvent
import com.zendevia.common.feed.Livestream
import com.zendevia.example.FeedHost
import com.zendevia.feed.internal.FeedRepositoryImpl
import com.zendevia.stubs.FeedApiServer
import java.io.File
import org.junit.Assert.assertSame

/** One test's stub feed server over a data file, with a FeedHost pointed at it. */
internal class FeedRun private constructor(val server: FeedApiServer, val host: FeedHost) {
    /**
     * The cast throws ClassCastException if the host returns any other FeedRepository
     * implementation.
     */
    fun open(spec: String) = host.open(FeedHost.parseFeed(spec)) as FeedRepositoryImpl

    /** Opens the feed and loads its first page, which must succeed. */
    fun load(spec: String) = open(spec).also { assertSame(FeedResult.Success, FeedHost.runOffMain { it.getFeedElements() }) }

    /**
     * getValue throws NoSuchElementException when the host holds no status source for
     * livestreamId.
     */
    fun push(livestreamId: String, event: LivestreamStatusEvent) = host.statusSources.getValue(livestreamId).push(event)

    val FeedRepository.ids get() = feedElements.value.map { it.id }

    /**
     * The cast throws if an element with this id is not a Livestream; an absent id gives an empty
     * list.
     */
    fun FeedRepository.livestreams(id: String) = feedElements.value.filter { it.id == id }.map { it as Livestream }

    companion object {
        const val SAMPLE = "stubs/sample.json"

        /**
         * setup is applied to the host before block runs, and use closes the server however block
         * ends.
         */
        fun start(data: String = SAMPLE, setup: FeedHost.() -> Unit = {}, block: FeedRun.() -> Unit) =
            FeedApiServer.start(data, "test-token").use { FeedRun(it, FeedHost(it.baseUrl, "test-token").apply(setup)).block() }

        /** stubs/sample.json changed by [edit], in a temporary file. */
        fun sampleWith(edit: JsonObject.() -> Unit): String {
            // SAMPLE is a relative path, so it is resolved against the working directory.
            val data = JsonParser.parseString(File(SAMPLE).readText()).asJsonObject.apply(edit)
            return File.createTempFile("feed-data", ".json").apply { deleteOnExit(); writeText(data.toString()) }.path
        }

        fun JsonObject.item(list: String, id: String): JsonObject =
            getAsJsonArray(list).map { it.asJsonObject }.first { it["id"].asString == id }
    }
}
