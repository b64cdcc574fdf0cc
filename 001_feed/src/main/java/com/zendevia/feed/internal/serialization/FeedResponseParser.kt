package com.zendevia.feed.internal.serialization

import com.zendevia.common.feed.FeedResource
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.AlternateFeedMarker
import com.zendevia.feed.internal.DefaultFeedMarker
import com.zendevia.feed.internal.FeedMarker
import com.zendevia.feed.internal.ParseError
import com.zendevia.feed.internal.Success
import com.zendevia.feed.internal.remote.model.LivestreamRemoteModel
import com.zendevia.feed.internal.remote.model.NodeRemoteModel
import com.zendevia.feed.internal.remote.model.VideoRemoteModel
import com.zendevia.gson.Gson
import com.zendevia.gson.JsonArray
import com.zendevia.gson.JsonObject
import com.zendevia.gson.JsonParseException

internal object FeedResponseParser {

    // Resolved lazily from the global DI scope
    internal val feedLoggerLazy: SynchronizedLazyImpl<FeedLogger> = run {
        val parametersHolder = ParametersHolder()
        SynchronizedLazyImpl({
            // Throws IllegalStateException on first access if the global scope has no FeedLogger.
            GlobalDiScope.provide(createKey("", FeedLogger::class.java), parametersHolder)
                ?: error("No value found for type ${FeedLogger::class.java}")
        }, null)
    }

    private val gsonLazy: SynchronizedLazyImpl<Gson> = run {
        val parametersHolder = ParametersHolder()
        SynchronizedLazyImpl({
            GlobalDiScope.provide(createKey("", Gson::class.java), parametersHolder)
                ?: error("No value found for type ${Gson::class.java}")
        }, null)
    }

    /**
     * Parses a feed response, returning an [AlternateFeedMarker] if the feed or playlist was not found,
     * a [DefaultFeedMarker] if there are no items and no next page, or a [Success] object otherwise.
     */
    fun parseFeed(
        feedObject: JsonObject,
        feedResource: FeedResource
    ): FeedMarker {
        // Checked before reading "id" and "itemsConnection", because those getters throw when the
        // key is missing.
        if (feedObject.has("__typename") &&
            (feedObject.getString("__typename") == "FeedNotFoundError" ||
                feedObject.getString("__typename") == "PlaylistNotFoundError")
        )
            return AlternateFeedMarker

        val feedId = feedObject.getString("id")
        val pageInfo = parsePageInfo(feedObject.getJsonObject("itemsConnection"))

        val edges = feedObject.getJsonObject("itemsConnection").getEdges()
        // Empty edges with a next page still give Success with no nodes, so paging can continue.
        if (!pageInfo.first && edges.size() <= 0)
            return DefaultFeedMarker

        val result = parseEdges(edges)
        return Success(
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
        // Edges that are not objects, lack an object "node", or fail parseNode are skipped. The
        // result can therefore hold fewer nodes than edges.
        val nodes: MutableList<NodeRemoteModel> = ArrayList(feedObject.size())
        val variantMerger = VariantMerger()
        for (edge in feedObject) {
            val edgeObj = edge.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            // Merged before the node check, so an edge without a usable node still contributes its
            // variant.
            variantMerger.mergeVariant(edgeObj)
            val nodeObj = edgeObj.getJsonObjectOrNull("node") ?: continue
            nodes.add(parseNode(nodeObj) ?: continue)
        }

        return EdgesParseResult(nodes, variantMerger.variant)
    }

    // returns hasNextPage, endCursor
    private fun parsePageInfo(
        feedObject: JsonObject,
    ): Pair<Boolean, String?> {
        val pageInfo: JsonObject = feedObject.getJsonObject("pageInfo")
        val hasNextPage: Boolean = pageInfo.getHasNextPage()
        // endCursor is null only when there is no next page; a missing cursor alongside a next
        // page becomes "".
        val endCursor: String? = if (hasNextPage) pageInfo.getStringOrDefault("endCursor", "") else null
        return hasNextPage to endCursor
    }

    internal fun parseError(feedErrorObject: JsonObject): FeedMarker {
        // Only FeedNotFoundError maps to AlternateFeedMarker here. Any other typename, including
        // PlaylistNotFoundError, gives ParseError, with "Unknown" for a missing or blank message.
        return when (feedErrorObject.getStringOrDefault("__typename", "")) {
            "FeedNotFoundError" -> AlternateFeedMarker
            else -> ParseError(feedErrorObject.getStringOrDefault("message", "").ifBlank { "Unknown" })
        }
    }

    private fun parseNode(nodeObject: JsonObject): NodeRemoteModel? {
        // A JSON null typename becomes the text "null" and is logged as an unsupported type.
        val type = nodeObject.get("__typename")?.elementToString()
        if (type.isNullOrEmpty()) {
            feedLoggerLazy.value.e("Error reading type from JSON")
            return null
        }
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
            // Only JsonParseException is caught; any other exception from Gson propagates to the
            // caller.
            feedLoggerLazy.value.e("Error deserializing node: $e")
            return null
        }
    }
}
