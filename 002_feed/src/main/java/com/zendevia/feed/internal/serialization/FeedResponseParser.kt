package com.zendevia.feed.internal.serialization

import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.internal.EmptyFeed
import com.zendevia.feed.internal.EmptyResponse
import com.zendevia.feed.internal.FeedNotFound
import com.zendevia.feed.internal.FeedQuery
import com.zendevia.feed.internal.FeedSuccess
import com.zendevia.feed.internal.InvalidFeedType
import com.zendevia.feed.internal.UnknownResponse
import com.zendevia.feed.internal.UnsupportedFeed
import com.zendevia.feed.internal.WrongQuery
import com.zendevia.feed.internal.remote.model.NodeRemoteModel
import com.zendevia.utility.json.iterator
import org.json.JSONObject

object FeedResponseParser {

    /**
     * Parse the Feed query response and return either an empty feed, a result with the playlists, or an error.
     */
    fun parseFeedResponse(
        jsonString: String,
        feedResource: FeedResource
    ): FeedQuery {
        if (jsonString.isEmpty()) {
            return EmptyResponse
        }
        // Malformed JSON throws JSONException here; this parser does not catch it.
        val root = JSONObject(jsonString)
        // "data" is checked before "errors", so a response carrying both is treated as data.
        return when {
            root.has("data") -> {
                val dataObject = root.getJSONObject("data")

                // Keys are tried in this order and the first present wins. Branches that return
                // leave the function directly; only the plain feed keys reach
                // parseFeedItemsConnection below.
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

                        when (dynamicContentObject.getString("__typename")) {
                            "DynamicContentFeedItemConnection" -> {
                                // The typename is already matched here, so that function's
                                // InvalidFeedType result is not reachable from this path.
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
                        return playlistGroupObject.parsePlaylistGroup(feedResource)
                    }

                    dataObject.has("videoOrLiveStream") -> {
                        val jsonObject = dataObject.getJSONObject("videoOrLiveStream")
                        val node = FeedParsingUtils.parseNode(jsonObject)
                        // A node that fails to parse still yields success, with an empty item
                        // list.
                        return FeedSuccess(
                            id = "",
                            cursor = null,
                            items = listOfNotNull(node),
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
                // "errors" is read as an object, and its text is passed on unparsed.
                val errors = root.getJSONObject("errors").toString()
                WrongQuery(errors)
            }

            else -> {
                UnknownResponse
            }
        }
    }

    private fun JSONObject.parseFeedItemsConnection(feedResource: FeedResource): FeedQuery {
        // Checked first, so a not-found object is reported before the required "id" and
        // "itemsConnection" reads below can throw.
        if (has("__typename") && getString("__typename") == "FeedNotFoundError") {
            return FeedNotFound
        }
        val feedId = getString("id")
        val itemsConnection = getJSONObject("itemsConnection")
        val pageInfo = itemsConnection.getJSONObject("pageInfo")
        val hasNextPage = pageInfo.optBoolean("hasNextPage", false)
        // endCursor is kept only when another page exists; a missing endCursor then becomes "".
        val cursor = if (hasNextPage) pageInfo.optString("endCursor") else null
        val edges = itemsConnection.getJSONArray("edges")
        // With hasNextPage true, an empty edge list still returns FeedSuccess with no items and
        // the cursor, so paging continues.
        if (!hasNextPage && edges.length() <= 0) {
            return EmptyFeed
        }
        val items = ArrayList<NodeRemoteModel>()
        for (edgeObject in edges) {
            // Edges without a node or with an unparseable node are skipped, so items can be
            // shorter than edges: 3 edges with one bad node give 2 items.
            val nodeObject = edgeObject.optJSONObject("node") ?: continue
            val node = FeedParsingUtils.parseNode(nodeObject) ?: continue
            items.add(node)
        }
        // The variant of the last edge wins
        var variant = ""
        for (edgeObject in edges) {
            // Every edge must carry "variant", including skipped ones; a missing one throws
            // JSONException.
            variant = edgeObject.getString("variant")
        }
        return FeedSuccess(
            id = feedId,
            cursor = cursor,
            items = items,
            feedResource = feedResource,
            variant = variant
        )
    }

    private fun JSONObject.parseFeedItemConnection(feedResource: FeedResource): FeedQuery {
        if (getString("__typename") != "DynamicContentFeedItemConnection") {
            return InvalidFeedType
        }
        val pageInfo = getJSONObject("pageInfo")
        val hasNextPage = pageInfo.optBoolean("hasNextPage", false)
        val cursor = if (hasNextPage) pageInfo.optString("endCursor") else null
        val edges = getJSONArray("edges")
        if (!hasNextPage && edges.length() <= 0) {
            return EmptyFeed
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
            id = "",
            cursor = cursor,
            items = items,
            feedResource = feedResource,
            variant = variant
        )
    }

    private fun JSONObject.parsePlaylistGroup(feedResource: FeedResource): FeedQuery {
        // No playlistsConnection means the group is unsupported, not empty.
        val playlistsConnection = optJSONObject("playlistsConnection") ?: return UnsupportedFeed
        val pageInfo = playlistsConnection.getJSONObject("pageInfo")
        val hasNextPage = pageInfo.optBoolean("hasNextPage", false)
        val cursor = if (hasNextPage) pageInfo.optString("endCursor") else null
        val edges = playlistsConnection.getJSONArray("edges")
        if (hasNextPage || edges.length() > 0) {
            val items = ArrayList<NodeRemoteModel>()
            // playlistIds and playlistNames stay index-aligned with items, because all three are
            // appended together only once a node parses.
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
                // Set before the node is parsed, so a playlist skipped below can still supply the
                // final variant.
                variant = firstItemEdge.optString("variant", "")
                val nodeObject = firstItemEdge.optJSONObject("node") ?: continue
                val node = FeedParsingUtils.parseNode(nodeObject) ?: continue
                items.add(node)
                playlistIds.add(playlistId)
                playlistNames.add(displayName)
            }
            // If every playlist was skipped and there is no next page, this falls through to
            // EmptyFeed.
            if (items.isNotEmpty() || hasNextPage) {
                return FeedSuccess("", cursor, items, feedResource, variant, playlistIds, playlistNames)
            }
        }
        return EmptyFeed
    }
}
