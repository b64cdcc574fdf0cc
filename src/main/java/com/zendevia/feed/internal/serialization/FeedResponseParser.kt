/*
 * Turns a GraphQL feed response string into a FeedMarker along two parallel paths.
 * parseFeedResponse reads it with org.json and hands node and error parsing to FeedParsingUtils.
 * parse reads it with Gson and uses this object's own parseFeed, parseEdges, parsePageInfo,
 * parseNode and parseError. Both look under "data" for the first known feed key in a fixed order,
 * turn its connection's edges into NodeRemoteModel items and report paging through a next cursor.
 * For empty input, a top-level "errors" and an unknown key, the first path gives EmptyResponse,
 * WrongQuery and UnsupportedFeed, while the second gives ParseError.
 */
package com.zendevia.feed.internal.serialization
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.EmptyFeed
import com.zendevia.feed.internal.EmptyResponse
import com.zendevia.feed.internal.FeedMarker
import com.zendevia.feed.internal.FeedNotFound
import com.zendevia.feed.internal.FeedSuccess
import com.zendevia.feed.internal.InvalidFeedType
import com.zendevia.feed.internal.ParseError
import com.zendevia.feed.internal.UnknownResponse
import com.zendevia.feed.internal.UnsupportedFeed
import com.zendevia.feed.internal.WrongQuery
import com.zendevia.feed.internal.remote.model.LivestreamRemoteModel
import com.zendevia.feed.internal.remote.model.NodeRemoteModel
import com.zendevia.feed.internal.remote.model.VideoRemoteModel
import com.zendevia.utility.json.iterator
import org.json.JSONObject

object FeedResponseParser {

    /**
     * Parse the Feed query response and return either an empty feed, a result with the playlists, or an error.
     */
    fun parseFeedResponse(
        jsonString: String,
        feedResource: FeedResource
    ): FeedMarker {
        // Empty input returns before any JSONObject is built; the Gson path returns
        // ParseError("Empty response") for the same case.
        if (jsonString.isEmpty()) {
            return EmptyResponse
        }
        // A string that is not a JSON object makes the JSONObject constructor throw JSONException,
        // which is not caught here.
        val root = JSONObject(jsonString)
        // A non-null "data" is checked before "errors", so a response carrying both is treated as data.
        return when {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // moves on to the "errors" check.
            !root.isNull("data") -> {
                val dataObject = root.getJSONObject("data")

                // Keys are tested in this order and the first one present wins; the first eight
                // share one connection layout and fall through to parseFeedItemsConnection, while
                // every later branch returns from parseFeedResponse directly.
                val feedObject = when {
                    dataObject.has("createDiscoverFeed") -> dataObject.getJSONObject("createDiscoverFeed")
                    dataObject.has("createChannelPersonalizedFeed") -> dataObject.getJSONObject("createChannelPersonalizedFeed")
                    dataObject.has("createChannelPlaylistFeed") -> dataObject.getJSONObject("createChannelPlaylistFeed")
                    dataObject.has("createShareFeed") -> dataObject.getJSONObject("createShareFeed")
                    dataObject.has("createChannelHashtagFeed") -> dataObject.getJSONObject("createChannelHashtagFeed")
                    dataObject.has("createChannelProductExtIdFeed") -> dataObject.getJSONObject("createChannelProductExtIdFeed")
                    dataObject.has("createChannelVideosFeed") -> dataObject.getJSONObject("createChannelVideosFeed")
                    dataObject.has("feed") -> dataObject.getJSONObject("feed")
                    dataObject.has("dynamicContentFeed") -> {
                        val dynamicContentObject = dataObject.getJSONObject("dynamicContentFeed")

                        // getString throws JSONException if the dynamic feed has no "__typename";
                        // the listed error typenames go to parseFeedError, where none equals
                        // FeedNotFoundError, so they become ParseError with the server message or
                        // "Unknown".
                        when (dynamicContentObject.getString("__typename")) {
                            "DynamicContentFeedItemConnection" -> {
                                return dynamicContentObject.parseFeedItemConnection(feedResource)
                            }

                            "ChannelNotFoundError",
                            "DynamicContentBadConfigError",
                            "DynamicContentBadValueError" -> {
                                return FeedParsingUtils.parseFeedError(dynamicContentObject)
                            }
                            else -> {
                                return UnsupportedFeed
                            }
                        }
                    }

                    dataObject.has("playlistGroup") -> {
                        val playlistGroupObject = dataObject.getJSONObject("playlistGroup")
                        // The group yields one node per kept playlist, taken from its first item,
                        // plus matching id and name lists.
                        return playlistGroupObject.parsePlaylistGroup(feedResource)
                    }

                    dataObject.has("videoOrLiveStream") -> {
                        val jsonObject = dataObject.getJSONObject("videoOrLiveStream")
                        // parseNode returns null for an unreadable or unsupported node, and
                        // listOfNotNull then gives a FeedSuccess with no nodes rather than an
                        // error; no next cursor is set.
                        val node = FeedParsingUtils.parseNode(jsonObject)
                        return FeedSuccess(
                            feedId = "",
                            nextCursor = null,
                            nodes = listOfNotNull(node),
                            feedResource = feedResource,
                            variant = ""
                        )
                    }

                    dataObject.has("error") -> {
                        val jsonObject = dataObject.getJSONObject("error")
                        return FeedParsingUtils.parseFeedError(jsonObject)
                    }

                    else -> {
                        return UnsupportedFeed
                    }
                }

                feedObject.parseFeedItemsConnection(feedResource)
            }

            root.has("errors") -> {
                // "errors", an array or an object, is passed on as its text, unparsed.
                val errors = root.get("errors").toString()
                WrongQuery(errors)
            }

            else -> {
                // Reached when "data" is missing or null and there is no "errors" key.
                UnknownResponse
            }
        }
    }

    /**
     * Reads a connection shaped as id plus itemsConnection with pageInfo and edges, after turning
     * a FeedNotFoundError payload into FeedNotFound; getString, getJSONObject and getJSONArray
     * throw JSONException when "id", "itemsConnection", "pageInfo" or "edges" is missing, and
     * nothing here catches it.
     */
    private fun JSONObject.parseFeedItemsConnection(feedResource: FeedResource): FeedMarker {
        if (has("__typename") && getString("__typename") == "FeedNotFoundError") {
            return FeedNotFound.INSTANCE
        }
        val feedId = getString("id")
        val itemsConnection = getJSONObject("itemsConnection")
        val pageInfo = itemsConnection.getJSONObject("pageInfo")
        val hasNextPage = pageInfo.optBoolean("hasNextPage", false)
        // The cursor is kept only while more pages exist; optString gives "" when endCursor is
        // absent, so a next page without a cursor still yields a non-null cursor.
        val cursor = if (hasNextPage) pageInfo.optString("endCursor") else null
        val edges = itemsConnection.getJSONArray("edges")
        // Example: hasNextPage false with 0 edges gives EmptyFeed, while hasNextPage true with 0
        // edges gives a FeedSuccess with no nodes and the cursor, so paging can continue.
        if (!hasNextPage && edges.length() <= 0) {
            return EmptyFeed.INSTANCE
        }
        val items = ArrayList<NodeRemoteModel>()
        // Edges without a "node" object and nodes that parseNode rejects are skipped; example: 3
        // edges holding a Video, a LiveStream and an unknown type give 2 nodes.
        for (edgeObject in edges) {
            val nodeObject = edgeObject.optJSONObject("node") ?: continue
            val node = FeedParsingUtils.parseNode(nodeObject) ?: continue
            items.add(node)
        }
        // The variant of the last edge wins
        var variant = ""
        // This second pass reads every edge, skipped ones included, and getString throws
        // JSONException if any edge lacks "variant".
        for (edgeObject in edges) {
            variant = edgeObject.getString("variant")
        }
        return FeedSuccess(
            feedId = feedId,
            nextCursor = cursor,
            nodes = items,
            feedResource = feedResource,
            variant = variant
        )
    }

    /**
     * Same reading as parseFeedItemsConnection, except that pageInfo and edges sit directly on
     * this object, no "id" is read, and a typename other than DynamicContentFeedItemConnection
     * gives InvalidFeedType.
     */
    private fun JSONObject.parseFeedItemConnection(feedResource: FeedResource): FeedMarker {
        if (getString("__typename") != "DynamicContentFeedItemConnection") {
            return InvalidFeedType
        }
        val pageInfo = getJSONObject("pageInfo")
        val hasNextPage = pageInfo.optBoolean("hasNextPage", false)
        val cursor = if (hasNextPage) pageInfo.optString("endCursor") else null
        val edges = getJSONArray("edges")
        if (!hasNextPage && edges.length() <= 0) {
            return EmptyFeed.INSTANCE
        }
        val items = ArrayList<NodeRemoteModel>()
        for (edgeObject in edges) {
            val nodeObject = edgeObject.optJSONObject("node") ?: continue
            val node = FeedParsingUtils.parseNode(nodeObject) ?: continue
            items.add(node)
        }
        // The variant of the last edge wins
        var variant = ""
        for (edgeObject in edges) {
            variant = edgeObject.getString("variant")
        }
        return FeedSuccess(
            feedId = "",
            nextCursor = cursor,
            nodes = items,
            feedResource = feedResource,
            variant = variant
        )
    }

    /**
     * Unlike the feed connections, a missing playlist id or an absent or empty item list skips the
     * playlist and a missing displayName becomes "", with no exception; only pageInfo and the
     * outer edges are required, and getJSONObject throws if an item list's first element is not an
     * object.
     */
    private fun JSONObject.parsePlaylistGroup(feedResource: FeedResource): FeedMarker {
        val playlistsConnection = optJSONObject("playlistsConnection") ?: return UnsupportedFeed
        val pageInfo = playlistsConnection.getJSONObject("pageInfo")
        val hasNextPage = pageInfo.optBoolean("hasNextPage", false)
        val cursor = if (hasNextPage) pageInfo.optString("endCursor") else null
        val edges = playlistsConnection.getJSONArray("edges")
        // A finished empty group and a group whose playlists were all skipped without a next page
        // both end at the EmptyFeed return below.
        if (hasNextPage || edges.length() > 0) {
            val items = ArrayList<NodeRemoteModel>()
            val playlistIds = ArrayList<String>()
            val playlistNames = ArrayList<String>()
            var variant = ""
            for (edgeObject in edges) {
                val playlistObject = edgeObject.optJSONObject("node") ?: continue
                val playlistId = playlistObject.optString("id", "")
                if (playlistId.isEmpty()) continue
                val displayName = playlistObject.optString("displayName", "")
                // Each playlist is represented by its first item
                val itemEdges = playlistObject.optJSONObject("playlistItemsConnection")
                    ?.optJSONArray("edges")
                if (itemEdges == null || itemEdges.length() == 0) continue
                val firstItemEdge = itemEdges.getJSONObject(0)
                // variant is assigned before the node is checked, so the final variant can come
                // from a playlist whose node is then skipped.
                variant = firstItemEdge.optString("variant", "")
                val nodeObject = firstItemEdge.optJSONObject("node") ?: continue
                val node = FeedParsingUtils.parseNode(nodeObject) ?: continue
                // items, playlistIds and playlistNames grow together only after the node parses,
                // so index i names the same playlist in all three; example: p1 with a Video, p2
                // with no items and p3 with a Video give ids [p1, p3].
                items.add(node)
                playlistIds.add(playlistId)
                playlistNames.add(displayName)
            }
            // With hasNextPage true, an empty item list still returns FeedSuccess so the cursor is
            // not lost.
            if (items.isNotEmpty() || hasNextPage) {
                return FeedSuccess("", cursor, items, feedResource, variant, playlistIds, playlistNames)
            }
        }
        return EmptyFeed.INSTANCE
    }


    // Resolved lazily from the global DI scope
    internal val feedLoggerLazy: SynchronizedLazyImpl<FeedLogger> = run {
        // If GlobalDiScope provides no FeedLogger, error() throws IllegalStateException from
        // inside this lambda, so the failure appears where value is read rather than when the
        // object is set up.
        val parametersHolder = ParametersHolder()
        SynchronizedLazyImpl({
            GlobalDiScope.provide(createKey("", FeedLogger::class.java), parametersHolder)
                ?: error("No value found for type ${FeedLogger::class.java}")
        }, null)
    }

    /**
     * parseNode reads this only for Video and LiveStream nodes, so other responses never require a
     * Gson binding.
     */
    private val gsonLazy: SynchronizedLazyImpl<Gson> = run {
        val parametersHolder = ParametersHolder()
        SynchronizedLazyImpl({
            GlobalDiScope.provide(createKey("", Gson::class.java), parametersHolder)
                ?: error("No value found for type ${Gson::class.java}")
        }, null)
    }

    /**
     * Parses a feed response, returning a [FeedNotFound] if the feed or playlist was not found,
     * an [EmptyFeed] if there are no items and no next page, or a [Success] object otherwise.
     */
    fun parseFeed(
        feedObject: JsonObject,
        feedResource: FeedResource
    ): FeedMarker {
        // Unlike parseFeedItemsConnection, both FeedNotFoundError and PlaylistNotFoundError count
        // as not found here.
        if (feedObject.has("__typename") &&
            (feedObject.getString("__typename") == "FeedNotFoundError" ||
                feedObject.getString("__typename") == "PlaylistNotFoundError")
        )
            return FeedNotFound.INSTANCE

        val feedId = feedObject.getString("id")
        val pageInfo = parsePageInfo(feedObject.getJsonObject("itemsConnection"))

        val edges = feedObject.getJsonObject("itemsConnection").getEdges()
        // Example: no next page and 0 edges gives EmptyFeed; a next page with 0 edges gives
        // FeedSuccess with an empty node list and the end cursor.
        if (!pageInfo.first && edges.size() <= 0)
            return EmptyFeed.INSTANCE

        // parseEdges skips malformed edges, so the node count can be lower than the edge count
        // checked above.
        val result = parseEdges(edges)
        return FeedSuccess(
            feedId,
            pageInfo.second,
            result.nodes,
            feedResource,
            result.variant
        )
    }

    /**
     * Parses a list of edges, returning a parsed [EdgesParseResult] instance.
     *
     * Edges *should* be a list of models with a `node` property, which returns a model of some
     * subtype of [NodeRemoteModel]. If an element in the `edges` array cannot be cast to an
     * [NodeRemoteModel] (e.g. a future feed element type), that element is skipped, and an
     * error is logged.
     */
    private fun parseEdges(feedObject: JsonArray): EdgesParseResult {
        val nodes: MutableList<NodeRemoteModel> = ArrayList(feedObject.size())
        val variantMerger = VariantMerger()
        for (edge in feedObject) {
            // Non-object elements are skipped before the merger, so they affect neither the nodes
            // nor the variant.
            val edgeObj = edge.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            // Every object edge reaches the merger before the node checks, so edges whose node is
            // missing or unparseable still reach it.
            variantMerger.mergeVariant(edgeObj)
            val nodeObj = edgeObj.getJsonObjectOrNull("node") ?: continue
            // The continue inside the argument skips the add whenever parseNode returns null.
            nodes.add(parseNode(nodeObj) ?: continue)
        }

        // The dynamic content branch of parse destructures this result as nodes and variant.
        return EdgesParseResult(nodes, variantMerger.variant)
    }

    // returns hasNextPage, endCursor
    private fun parsePageInfo(
        feedObject: JsonObject,
    ): Pair<Boolean, String?> {
        val pageInfo: JsonObject = feedObject.getJsonObject("pageInfo")
        val hasNextPage: Boolean = pageInfo.getHasNextPage()
        // The cursor is null whenever there is no next page; with a next page, a missing endCursor
        // falls back to "" rather than null.
        val endCursor: String? = if (hasNextPage) pageInfo.getStringOrDefault("endCursor", "") else null
        return hasNextPage to endCursor
    }

    internal fun parseError(feedErrorObject: JsonObject): FeedMarker {
        // Only FeedNotFoundError maps to FeedNotFound here. Any other typename, including
        // PlaylistNotFoundError, gives ParseError, with "Unknown" for a missing or blank message.
        return when (feedErrorObject.getStringOrDefault("__typename", "")) {
            "FeedNotFoundError" -> FeedNotFound.INSTANCE
            else -> ParseError(feedErrorObject.getStringOrDefault("message", "").ifBlank { "Unknown" })
        }
    }

    private fun parseNode(nodeObject: JsonObject): NodeRemoteModel? {
        // A missing or empty "__typename" is logged and returns null before Gson is touched.
        val type = nodeObject.get("__typename")?.elementToString()
        if (type.isNullOrEmpty()) {
            feedLoggerLazy.value.e("Error reading type from JSON")
            return null
        }
        // Gson deserializes straight from the JsonObject tree; JsonParseException, the base of
        // JsonSyntaxException, is caught so a malformed node is logged and skipped.
        try {
            return when (type) {
                "Video" -> gsonLazy.value.fromJson(nodeObject, VideoRemoteModel::class.java)
                "LiveStream" -> gsonLazy.value.fromJson(nodeObject, LivestreamRemoteModel::class.java)
                else -> {
                    feedLoggerLazy.value.e("Cannot deserialize unsupported node type: $type")
                    null
                }
            }
        } catch (e: JsonParseException) {
            feedLoggerLazy.value.e("Error deserializing node: $e")
            return null
        }
    }

    /**
     * Where parseFeedResponse returns EmptyResponse, WrongQuery, UnsupportedFeed or
     * InvalidFeedType, this returns ParseError with a short reason.
     */
    fun parse(jsonString: String, feedResource: FeedResource): FeedMarker? {
        if (jsonString.isEmpty()) return ParseError("Empty response")

        // parseString throws JsonSyntaxException for malformed text, and asJsonObject throws
        // IllegalStateException when the root is not an object; neither is caught.
        val response = JsonParser.parseString(jsonString).asJsonObject

        // A response with both "data" and "errors" is parsed as data; "errors" only matters when
        // "data" is absent or null.
        return if (!response.has("data") || response["data"].isJsonNull) {
            if (response.has("errors")) {
                // TODO: Unparsed
                ParseError((response["errors"] ?: error("No value for errors")).toString())
            } else {
                ParseError("Missing data")
            }
        } else {
            // The branches below mirror parseFeedResponse in key order: the eight connection keys
            // go to parseFeed and the rest are handled inline.
            val dataObject = response.getJsonObject("data")

            if (dataObject.has("createDiscoverFeed")) {
                parseFeed(
                    feedObject = dataObject.getJsonObject("createDiscoverFeed"),
                    feedResource = feedResource
                )
            } else if (dataObject.has("createChannelPersonalizedFeed")) {
                parseFeed(
                    feedObject = dataObject.getJsonObject("createChannelPersonalizedFeed"),
                    feedResource = feedResource
                )
            } else if (dataObject.has("createChannelPlaylistFeed")) {
                parseFeed(
                    feedObject = dataObject.getJsonObject("createChannelPlaylistFeed"),
                    feedResource = feedResource
                )
            } else if (dataObject.has("createShareFeed")) {
                parseFeed(
                    feedObject = dataObject.getJsonObject("createShareFeed"),
                    feedResource = feedResource
                )
            } else if (dataObject.has("createChannelHashtagFeed")) {
                parseFeed(
                    feedObject = dataObject.getJsonObject("createChannelHashtagFeed"),
                    feedResource = feedResource
                )
            } else if (dataObject.has("createChannelProductExtIdFeed")) {
                parseFeed(
                    feedObject = dataObject.getJsonObject("createChannelProductExtIdFeed"),
                    feedResource = feedResource
                )
            } else if (dataObject.has("createChannelVideosFeed")) {
                parseFeed(
                    feedObject = dataObject.getJsonObject("createChannelVideosFeed"),
                    feedResource = feedResource
                )
            } else if (dataObject.has("feed")) {
                parseFeed(
                    feedObject = dataObject.getJsonObject("feed"),
                    feedResource = feedResource
                )
            } else if (dataObject.has("dynamicContentFeed")) {
                val dynamicContentFeed = dataObject.getJsonObject("dynamicContentFeed")

                // ChannelNotFoundError and the two config errors are not FeedNotFoundError, so
                // parseError turns them into ParseError carrying the server message or "Unknown".
                when (dynamicContentFeed.getString("__typename")) {
                    "DynamicContentFeedItemConnection" -> {
                        if (dynamicContentFeed.getString("__typename") != "DynamicContentFeedItemConnection") {
                            return ParseError("Wrong feed type")
                        }

                        // pageInfo and edges sit directly on the dynamic feed object, so the
                        // object itself goes to parsePageInfo and getEdges.
                        val (hasNextPage, cursor) = parsePageInfo(dynamicContentFeed)
                        val edges = dynamicContentFeed.getEdges()

                        // A finished connection with no edges returns EmptyFeed rather
                        // than an empty Success.
                        if (!hasNextPage && edges.size() <= 0) {
                            return EmptyFeed.INSTANCE
                        }

                        val (nodes, feedVariant) = parseEdges(edges)

                        FeedSuccess(
                            feedId = "",
                            nextCursor = cursor,
                            nodes = nodes,
                            feedResource = feedResource,
                            variant = feedVariant
                        )
                    }
                    "DynamicContentBadConfigError",
                    "DynamicContentBadValueError",
                    "ChannelNotFoundError" -> {
                        parseError(dynamicContentFeed)
                    }
                    else -> ParseError("Missing feed")
                }
            } else if (dataObject.has("playlistGroup")) {
                val playlistGroupObject = dataObject.getJsonObject("playlistGroup")
                // A group without "playlistsConnection" gives ParseError("Missing feed"), where
                // parseFeedResponse gives UnsupportedFeed.
                val connectionObject = playlistGroupObject.getJsonObjectOrNull("playlistsConnection")
                    ?: return ParseError("Missing feed")

                val (hasNextPage, cursor) = parsePageInfo(connectionObject)
                val edges = connectionObject.getEdges()

                // This early return covers a finished connection with no edges; the check after
                // the loop covers groups whose playlists were all skipped.
                if (!hasNextPage && edges.size() <= 0) {
                    return EmptyFeed.INSTANCE
                }

                val remoteNodes = mutableListOf<NodeRemoteModel>()
                val playlistIds = mutableListOf<String>()
                val playlistNames = mutableListOf<String>()

                val variantMerger = VariantMerger()

                // Non-object edges and edges without a "node" object are skipped; example: p1 with
                // a Video first item, p2 with no items and p3 with a LiveStream first item give
                // nodes [Video, LiveStream] and ids [p1, p3].
                edges.forEach { edgeElement ->
                    val playlistNode = edgeElement.asJsonObjectOrNull()?.getJsonObjectOrNull("node") ?: return@forEach

                    val playlistId = playlistNode.getStringOrDefault("id", "")
                    val playlistItemsConnection = playlistNode
                        .getJsonObjectOrNull("playlistItemsConnection")

                    val playlistItemEdges = playlistItemsConnection
                        ?.get("edges")
                        ?.takeIf { it.isJsonArray }?.asJsonArray

                    // Playlists without an id or without any items are skipped
                    if (playlistId.isNotEmpty() && playlistItemEdges != null && playlistItemEdges.size() != 0) {
                        check(playlistItemEdges.size() > 0) { "No JSON object at index 0" }
                        val firstElement = playlistItemEdges.get(0)
                        check(firstElement.isJsonObject) { "Value at index 0 is not a JSON object" }
                        val firstEdge = firstElement.asJsonObject

                        // Only each kept playlist's first item edge is merged, and it is merged
                        // before its node is parsed, so a playlist whose node then fails still
                        // reaches the merger.
                        variantMerger.mergeVariant(firstEdge)

                        val firstPlaylistItemNode = firstEdge.getJsonObjectOrNull("node")

                        val mappedNode = firstPlaylistItemNode?.let { parseNode(it) }

                        // The three lists grow only together, keeping index i aligned to one
                        // playlist across nodes, ids and names.
                        if (mappedNode != null) {
                            remoteNodes.add(mappedNode)
                            playlistIds.add(playlistId)
                            playlistNames.add(playlistNode.getStringOrDefault("displayName", ""))
                        }
                    }
                }

                // Skipped playlists can leave no nodes. Without a next page that yields
                // EmptyFeed; with one, an empty Success keeps the cursor for paging.
                if (remoteNodes.isEmpty() && !hasNextPage) {
                    return EmptyFeed.INSTANCE
                }

                FeedSuccess(
                    feedId = "",
                    nextCursor = cursor,
                    nodes = remoteNodes,
                    feedResource = feedResource,
                    variant = variantMerger.variant,
                    sourcePlaylistIds = playlistIds,
                    sourcePlaylistNames = playlistNames,
                )
            } else if (dataObject.has("videoOrLiveStream")) {
                // A single item gets the fixed variant "Single Content", while parseFeedResponse
                // leaves the variant empty; an unparseable node gives an empty node list.
                FeedSuccess(
                    feedId = "",
                    nextCursor = null,
                    nodes = listOfNotNull(parseNode(dataObject.getJsonObject("videoOrLiveStream"))),
                    feedResource = feedResource,
                    variant = "Single Content"
                )
            } else if (dataObject.has("error")) {
                // The data-level "error" object shares parseError with the dynamic feed errors, so
                // a FeedNotFoundError here becomes FeedNotFound.
                parseError(dataObject.getJsonObject("error"))
            } else ParseError("Missing feed")
        }
    }
}
