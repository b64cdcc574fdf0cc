// Stands in for the feed API server: the GraphQL endpoint POST /fireworql that the feed module
// sends its queries to. It answers from a JSON data file (see stubs/sample.json), reads the
// operation and its arguments from the GraphQL text it receives, creates feeds with ids, pages them
// by `first`/`after` with cursors, answers the error typenames for unknown ids and only accepts
// requests that carry the bearer token it was started with.
//
// Data file: "videos" and "livestreams" hold the nodes in the shape the feed API sends them (the
// server adds only their __typename, Video or LiveStream); "discover" {variant, items};
// "channels" [{id, variant, items}]; "playlists" [{id, channelId, displayName, thumbnailUrl,
// variant, items}]; "playlistGroups" [{id, creator, playlists}]; "dynamicContent"
// [{channelId, parameters, variant, items}]. Items are node ids, playlists are playlist ids.
// The answer holds only what the query selects.
package com.zendevia.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.Collections

class FeedApiServer private constructor(dataFile: String, private val token: String) : AutoCloseable {

    private val data: JsonObject = JsonParser.parseString(File(dataFile).readText()).asJsonObject
    private val nodes: Map<String, JsonObject> =
        (typed("videos", "Video") + typed("livestreams", "LiveStream")).associateBy { it["id"].asString }
    private val feeds = mutableMapOf<String, Feed>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The bodies of the requests received, in order, including refused ones. */
    val queries: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** E.g. http://127.0.0.1:41234; the feed API answers at its path /fireworql. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    private class Feed(val id: String, val items: List<String>, val variant: String)
    private class GqlError(message: String) : Exception(message)

    init {
        server.createContext("/fireworql") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    /** Forgets the feeds created so far, as the feed API does when feeds expire. */
    fun dropFeeds() = synchronized(this) { feeds.clear() }

    private fun typed(key: String, typename: String): List<JsonObject> =
        data.list(key).map { it.asJsonObject.deepCopy().apply { addProperty("__typename", typename) } }

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        queries += body
        val (status, json) = when {
            exchange.requestURI.path != "/fireworql" -> 404 to errors("Not found")
            exchange.requestMethod != "POST" -> 405 to errors("Use POST")
            exchange.requestHeaders.getFirst("Authorization") != "Bearer $token" -> 401 to errors("Unauthorized")
            else -> synchronized(this) {
                try {
                    200 to JsonObject().apply { add("data", execute(body)) }
                } catch (e: GqlError) {
                    200 to errors(e.message.orEmpty())
                } catch (e: RuntimeException) {
                    500 to errors("Server error: $e")
                }
            }
        }
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun errors(message: String) = JsonObject().apply {
        add("errors", JsonArray().apply { add(JsonObject().apply { addProperty("message", message) }) })
    }

    // ---- execution: resolve the root fields, then keep what the selection asks for

    private fun execute(text: String): JsonObject {
        val (operation, selections) = GqlParser(text).document()
        val out = JsonObject()
        for (selection in selections) {
            val field = selection as? Field ?: throw GqlError("No fragment is allowed at the root")
            if ((field.name in MUTATIONS) != (operation == "mutation")) {
                throw GqlError("Cannot $operation field ${field.name}")
            }
            out.add(field.alias, project(rootField(field.name, field.args), field.selections))
        }
        return out
    }

    private fun rootField(name: String, args: Map<String, Any?>): Any? = when (name) {
        "createDiscoverFeed" -> data.getAsJsonObject("discover").let { newFeed(it.ids("items"), it.variant()) }
        "createChannelPersonalizedFeed" -> channel(args) { newFeed(it.ids("items"), it.variant()) }
        "createChannelHashtagFeed" -> channel(args) { channel ->
            val tags = args.string("hashtagFilterExpression").split(Regex("[^\\w]+"))
                .filter { it.isNotEmpty() && it.lowercase() !in setOf("or", "and") }
            newFeed(channel.ids("items").filter { id -> hashtags(node(id)).any { it in tags } }, channel.variant())
        }
        "createChannelProductExtIdFeed" -> channel(args) { channel ->
            val extIds = args.strings("productExtIds")
            newFeed(channel.ids("items").filter { id -> productExtIds(node(id)).any { it in extIds } }, channel.variant())
        }
        "createChannelVideosFeed" -> channel(args) { channel ->
            newFeed(args.strings("videoIds").filter { it in channel.ids("items") }, channel.variant())
        }
        "createChannelPlaylistFeed" -> playlist(args.string("playlistId"))
            ?.takeIf { it["channelId"].asString == args.string("channelId") }
            ?.let { newFeed(it.ids("items"), it.variant()) }
            ?: error("PlaylistNotFoundError", "Playlist ${args["playlistId"]} not found in channel ${args["channelId"]}")
        "createShareFeed" -> shareFeed(args.string("url"))
        "feed" -> feeds[args.string("id")]?.let(::feedObject) ?: error("FeedNotFoundError", "Feed ${args["id"]} not found")
        "dynamicContentFeed" -> channel(args) { _ ->
            val parameters = Gson().toJsonTree(args["parameters"] ?: emptyMap<String, Any>())
            val entry = data.list("dynamicContent").map { it.asJsonObject }
                .firstOrNull { it["channelId"].asString == args.string("channelId") && it["parameters"] == parameters }
                ?: return@channel error("DynamicContentBadValueError", "No dynamic content for $parameters")
            mapOf("__typename" to "DynamicContentFeedItemConnection") +
                connection(entry.ids("items"), args) { id -> mapOf("variant" to entry.variant(), "node" to node(id)) }
        }
        "playlistGroup" -> data.list("playlistGroups").map { it.asJsonObject }
            .firstOrNull { it["id"].asString == args.string("id") }
            ?.let(::playlistGroup)
            ?: error("PlaylistGroupNotFoundError", "Playlist group ${args["id"]} not found")
        "videoOrLiveStream" -> nodes[args.string("id")] ?: error("VideoNotFoundError", "Video ${args["id"]} not found")
        else -> throw GqlError("Unknown field $name")
    }

    private fun error(typename: String, message: String) = mapOf("__typename" to typename, "message" to message)

    private fun channel(args: Map<String, Any?>, feed: (JsonObject) -> Any?): Any? {
        val id = args.string("channelId")
        val channel = data.list("channels").map { it.asJsonObject }.firstOrNull { it["id"].asString == id }
        return if (channel == null) error("ChannelNotFoundError", "Channel $id not found") else feed(channel)
    }

    private fun playlist(id: String) = data.list("playlists").map { it.asJsonObject }.firstOrNull { it["id"].asString == id }

    /** The node that the share link leads to, then the other items of the first channel holding it. */
    private fun shareFeed(url: String): Any? {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return error("InvalidUrlFormatError", "Not a URL: $url")
        }
        val node = nodes.values.firstOrNull { it.getAsJsonObject("share")?.get("shareLink")?.asString == url }
            ?: return error("VideoNotFoundError", "Nothing is shared as $url")
        val id = node["id"].asString
        val channel = data.list("channels").map { it.asJsonObject }.firstOrNull { id in it.ids("items") }
        return newFeed(listOf(id) + channel?.ids("items").orEmpty().filter { it != id }, channel?.variant().orEmpty())
    }

    private fun newFeed(items: List<String>, variant: String): Any? {
        val feed = Feed("feed-${feeds.size + 1}", items, variant)
        feeds[feed.id] = feed
        return feedObject(feed)
    }

    private fun feedObject(feed: Feed) = mapOf(
        "__typename" to "Feed",
        "id" to feed.id,
        "itemsConnection" to { args: Map<String, Any?> ->
            connection(feed.items, args) { id -> mapOf("variant" to feed.variant, "node" to node(id)) }
        },
    )

    private fun playlistGroup(group: JsonObject) = mapOf(
        "__typename" to "PlaylistGroup",
        "id" to group["id"].asString,
        "creatorV2" to group["creator"],
        "playlistsConnection" to { args: Map<String, Any?> ->
            connection(group.ids("playlists"), args) { id ->
                val playlist = playlist(id) ?: throw GqlError("Data: no playlist $id")
                mapOf("node" to mapOf(
                    "__typename" to "Playlist",
                    "id" to id,
                    "displayName" to playlist["displayName"],
                    "thumbnailUrl" to playlist["thumbnailUrl"],
                    "playlistItemsConnection" to { itemArgs: Map<String, Any?> ->
                        connection(playlist.ids("items"), itemArgs) { item ->
                            mapOf("variant" to playlist.variant(), "node" to node(item))
                        }
                    },
                ))
            }
        },
    )

    /** The items after the `after` cursor, at most `first` of them; a cursor is the item's index. */
    private fun connection(ids: List<String>, args: Map<String, Any?>, edge: (String) -> Map<String, Any?>): Map<String, Any?> {
        val start = (args["after"] as String?)?.let { decodeCursor(it, ids.size) + 1 } ?: 0
        val first = (args["first"] as Long?)?.toInt() ?: ids.size
        if (first < 0) throw GqlError("first must not be negative")
        val end = minOf(ids.size, start + first)
        val edges = (start until end).map { i -> edge(ids[i]) + ("cursor" to encodeCursor(i)) }
        return mapOf(
            "pageInfo" to mapOf(
                "startCursor" to edges.firstOrNull()?.get("cursor"),
                "endCursor" to edges.lastOrNull()?.get("cursor"),
                "hasPreviousPage" to (start > 0),
                "hasNextPage" to (end < ids.size),
            ),
            "edges" to edges,
        )
    }

    private fun encodeCursor(index: Int) = Base64.getEncoder().encodeToString("cursor:$index".toByteArray())

    private fun decodeCursor(cursor: String, size: Int): Int {
        val index = runCatching { String(Base64.getDecoder().decode(cursor)).removePrefix("cursor:").toInt() }.getOrNull()
        return index?.takeIf { it in 0 until size } ?: throw GqlError("Invalid cursor $cursor")
    }

    private fun node(id: String): JsonObject = nodes[id] ?: throw GqlError("Data: no video or livestream $id")

    private fun hashtags(node: JsonObject): List<String> =
        (node.list("hashtags") + node.getAsJsonObject("trailer")?.list("hashtags").orEmpty()).map { it.asString.removePrefix("#") }

    private fun productExtIds(node: JsonObject): List<String> =
        node.list("products").mapNotNull { it.asJsonObject["externalId"]?.takeIf(JsonElement::isJsonPrimitive)?.asString }

    // ---- projection: the answer holds what the selection asks for, in the shape of the data

    private fun project(value: Any?, selections: List<Selection>): JsonElement = when (value) {
        null, is JsonNull -> JsonNull.INSTANCE
        is List<*> -> JsonArray().apply { value.forEach { add(project(it, selections)) } }
        is JsonArray -> JsonArray().apply { value.forEach { add(project(it, selections)) } }
        is JsonObject, is Map<*, *> -> if (selections.isEmpty()) throw GqlError("An object needs a selection") else
            JsonObject().also { collect(value, selections, it) }
        is JsonElement -> value
        else -> Gson().toJsonTree(value)
    }

    private fun collect(value: Any, selections: List<Selection>, out: JsonObject) {
        val typename = member(value, "__typename", emptyMap())?.let { (it as? JsonElement)?.asString ?: it as String }
        for (selection in selections) when (selection) {
            // Every type named ...Error implements the Error interface.
            is OnType -> if (typename == null || selection.type == typename ||
                (selection.type == "Error" && typename.endsWith("Error"))
            ) collect(value, selection.selections, out)

            is Field -> {
                val projected = project(member(value, selection.name, selection.args), selection.selections)
                val present = out[selection.alias]
                if (present is JsonObject && projected is JsonObject) projected.entrySet().forEach { (k, v) -> present.add(k, v) }
                else out.add(selection.alias, projected)
            }
        }
    }

    private fun member(value: Any, name: String, args: Map<String, Any?>): Any? = when (value) {
        is JsonObject -> value[name]
        is Map<*, *> -> value[name].let { member ->
            @Suppress("UNCHECKED_CAST")
            if (member is Function1<*, *>) (member as (Map<String, Any?>) -> Any?)(args) else member
        }
        else -> null
    }

    private fun JsonObject.list(key: String): List<JsonElement> = get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.toList().orEmpty()
    private fun JsonObject.ids(key: String): List<String> = list(key).map { it.asString }
    private fun JsonObject.variant(): String = get("variant")?.asString.orEmpty()
    private fun Map<String, Any?>.string(key: String): String = get(key) as? String ?: throw GqlError("Argument $key is required")

    private fun Map<String, Any?>.strings(key: String): List<String> =
        (get(key) as? List<*>)?.filterIsInstance<String>() ?: listOfNotNull(get(key) as? String)

    // ---- parsing: the subset of GraphQL that the feed module writes

    private sealed interface Selection
    private class Field(val alias: String, val name: String, val args: Map<String, Any?>, val selections: List<Selection>) : Selection
    private class OnType(val type: String, val selections: List<Selection>) : Selection

    /** Reads one operation: `query|mutation [Name] { ... }` with fields, arguments and `... on Type`. */
    private class GqlParser(private val text: String) {
        private val tokens = tokenize()
        private var at = 0

        fun document(): Pair<String, List<Selection>> {
            val operation = if (peek() == "query" || peek() == "mutation") next() else "query"
            if (peek() != "{") name()
            val selections = selectionSet()
            if (at < tokens.size) throw GqlError("Unexpected ${peek()} after the operation")
            return operation to selections
        }

        private fun selectionSet(): List<Selection> {
            expect("{")
            val selections = mutableListOf<Selection>()
            while (peek() != "}") {
                selections += if (peek() == "...") {
                    next()
                    if (next() != "on") throw GqlError("Only inline fragments `... on Type` are supported")
                    OnType(name(), selectionSet())
                } else {
                    val first = name()
                    val (alias, name) = if (peek() == ":") { next(); first to name() } else first to first
                    val args = linkedMapOf<String, Any?>()
                    if (peek() == "(") {
                        next()
                        while (peek() != ")") {
                            val arg = name()
                            expect(":")
                            args[arg] = value()
                        }
                        next()
                    }
                    Field(alias, name, args, if (peek() == "{") selectionSet() else emptyList())
                }
            }
            next()
            return selections
        }

        private fun value(): Any? {
            val token = next()
            return when {
                token == "[" -> mutableListOf<Any?>().apply { while (peek() != "]") add(value()); next() }
                token == "{" -> linkedMapOf<String, Any?>().apply {
                    while (peek() != "}") { val key = name(); expect(":"); put(key, value()) }
                    next()
                }
                token.startsWith("\"") -> token.substring(1)
                token == "true" || token == "false" -> token.toBoolean()
                token == "null" -> null
                token[0] == '-' || token[0].isDigit() -> token.toLongOrNull() ?: token.toDouble()
                token[0] == '_' || token[0].isLetter() -> token // an enum value
                else -> throw GqlError("Unexpected $token where a value belongs")
            }
        }

        private fun peek(): String? = tokens.getOrNull(at)
        private fun next(): String = tokens.getOrNull(at++) ?: throw GqlError("Unexpected end of the query")
        private fun expect(token: String) { if (next() != token) throw GqlError("Expected $token at token ${at - 1}") }
        private fun name(): String = next().also { if (!(it[0] == '_' || it[0].isLetter())) throw GqlError("Expected a name, found $it") }

        /** Strings come out as `"` followed by their decoded content, so they never look like a name. */
        private fun tokenize(): List<String> {
            val tokens = mutableListOf<String>()
            var i = 0
            while (i < text.length) {
                val c = text[i]
                when {
                    c.isWhitespace() || c == ',' || c == '\uFEFF' -> i++
                    c == '#' -> while (i < text.length && text[i] != '\n') i++
                    text.startsWith("...", i) -> { tokens += "..."; i += 3 }
                    c in "{}()[]:" -> { tokens += c.toString(); i++ }
                    c == '"' -> {
                        val s = StringBuilder("\"")
                        i++
                        while (true) {
                            val d = text.getOrNull(i++) ?: throw GqlError("Unterminated string")
                            if (d == '"') break
                            if (d == '\n') throw GqlError("Unterminated string")
                            if (d != '\\') { s.append(d); continue }
                            when (val e = text.getOrNull(i++)) {
                                'n' -> s.append('\n'); 't' -> s.append('\t'); 'r' -> s.append('\r')
                                'b' -> s.append('\b'); 'f' -> s.append('\u000C')
                                'u' -> { s.append(text.substring(i, i + 4).toInt(16).toChar()); i += 4 }
                                '"', '\\', '/' -> s.append(e)
                                else -> throw GqlError("Bad escape \\$e")
                            }
                        }
                        tokens += s.toString()
                    }
                    c == '_' || c.isLetter() -> {
                        val start = i++
                        while (i < text.length && (text[i] == '_' || text[i].isLetterOrDigit())) i++
                        tokens += text.substring(start, i)
                    }
                    c == '-' || c.isDigit() -> {
                        val number = Regex("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?").matchAt(text, i) ?: throw GqlError("Bad number")
                        tokens += number.value
                        i += number.value.length
                    }
                    else -> throw GqlError("Unexpected character '$c'")
                }
            }
            return tokens
        }

    }

    companion object {
        private val MUTATIONS = setOf(
            "createDiscoverFeed", "createChannelPersonalizedFeed", "createChannelPlaylistFeed", "createShareFeed",
            "createChannelHashtagFeed", "createChannelProductExtIdFeed", "createChannelVideosFeed",
        )

        /** Starts the server on an ephemeral port of 127.0.0.1, answering from [dataFile]. */
        fun start(dataFile: String, token: String): FeedApiServer = FeedApiServer(dataFile, token)
    }
}
