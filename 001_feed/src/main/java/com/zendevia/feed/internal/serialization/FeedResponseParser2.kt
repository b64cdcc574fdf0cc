package com.zendevia.feed.internal.serialization

import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.internal.DefaultFeedMarker
import com.zendevia.feed.internal.FeedMarker
import com.zendevia.feed.internal.ParseError
import com.zendevia.feed.internal.Success
import com.zendevia.feed.internal.remote.model.NodeRemoteModel
import com.zendevia.gson.JsonParser

/**
 * Turns a feed response body into a FeedMarker. Only the first matching key under "data" is used,
 * checked in the fixed order below.
 */
internal object FeedResponseParser2 {

    fun parse(jsonString: String, feedResource: FeedResource): FeedMarker? {
        // An empty body fails before any JSON parsing.
        if (jsonString.isEmpty()) return ParseError("Empty response")

        // A body that is not a JSON object throws here instead of returning a ParseError.
        val response = JsonParser.parseString(jsonString).asJsonObject

        // A response with both "data" and "errors" is parsed as data; "errors" only matters when
        // "data" is absent.
        return if (!response.has("data")) {
            if (response.has("errors")) {
                // TODO: Unparsed
                ParseError((response["errors"] ?: error("No value for errors")).toString())
            } else {
                ParseError("Missing data")
            }
        } else {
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

                when (dynamicContentFeed.getString("__typename")) {
                    "DynamicContentFeedItemConnection" -> {
                        if (dynamicContentFeed.getString("__typename") != "DynamicContentFeedItemConnection") {
                            return ParseError("Wrong feed type")
                        }

                        val (hasNextPage, cursor) = parsePageInfo(dynamicContentFeed)
                        val edges = dynamicContentFeed.getEdges()

                        // A finished connection with no edges returns DefaultFeedMarker rather
                        // than an empty Success.
                        if (!hasNextPage && edges.size() <= 0) {
                            return DefaultFeedMarker
                        }

                        val (nodes, feedVariant) = parseEdges(edges)

                        // The cursor is always empty; only the next-page cursor comes from
                        // pageInfo.
                        Success(
                            cursor = "",
                            nextPageCursor = cursor,
                            nodes = nodes,
                            feedResource = feedResource,
                            feedVariant = feedVariant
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
                val connectionObject = playlistGroupObject.getJsonObjectOrNull("playlistsConnection")
                    ?: return ParseError("Missing feed")

                val (hasNextPage, cursor) = parsePageInfo(connectionObject)
                val edges = connectionObject.getEdges()

                if (!hasNextPage && edges.size() <= 0) {
                    return DefaultFeedMarker
                }

                val remoteNodes = mutableListOf<NodeRemoteModel>()
                val playlistIds = mutableListOf<String>()
                val playlistNames = mutableListOf<String>()

                // Variants come from the first edge of each playlist that has an id and items,
                // even when its node later fails to map.
                val variantMerger = VariantMerger()

                // Each playlist contributes at most its first item. Edges that are not objects or
                // lack a node are skipped.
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

                        variantMerger.mergeVariant(firstEdge)

                        val firstPlaylistItemNode = firstEdge.getJsonObjectOrNull("node")

                        val mappedNode = firstPlaylistItemNode?.let { parseNode(it) }

                        // The three lists grow together, so index i of playlistIds and
                        // playlistNames describes remoteNodes[i]. A missing displayName becomes
                        // "".
                        if (mappedNode != null) {
                            remoteNodes.add(mappedNode)
                            playlistIds.add(playlistId)
                            playlistNames.add(playlistNode.getStringOrDefault("displayName", ""))
                        }
                    }
                }

                // Skipped playlists can leave no nodes. Without a next page that yields
                // DefaultFeedMarker; with one, an empty Success keeps the cursor for paging.
                if (remoteNodes.isEmpty() && !hasNextPage) {
                    return DefaultFeedMarker
                }

                Success(
                    cursor = "",
                    nextPageCursor = cursor,
                    nodes = remoteNodes,
                    feedResource = feedResource,
                    feedVariant = variantMerger.variant,
                    feedIds = playlistIds,
                    feedNames = playlistNames,
                )
            } else if (dataObject.has("videoOrLiveStream")) {
                // A single item with no next page. If parseNode returns null, the node list is
                // empty.
                Success(
                    cursor = "",
                    nextPageCursor = null,
                    nodes = listOfNotNull(parseNode(dataObject.getJsonObject("videoOrLiveStream"))),
                    feedResource = feedResource,
                    feedVariant = "Single Content"
                )
            } else if (dataObject.has("error")) {
                parseError(dataObject.getJsonObject("error"))
            } else ParseError("Missing feed")
        }
    }
}
