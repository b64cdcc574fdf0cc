/*
 * Shared org.json helpers that turn GraphQL feed fragments into node models and feed markers.
 * parseNode picks the Gson target class from the "__typename" field and logs, rather than throws,
 * when a node cannot be read. parseFeedError maps error objects to FeedNotFound or ParseError. The
 * logger and Gson instance come from the global DI scope inside delegated lambdas, so a missing
 * binding throws IllegalStateException from error() when that lambda runs.
 */
package com.zendevia.feed.internal.serialization

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.FeedNotFound
import com.zendevia.feed.internal.FeedMarker
import com.zendevia.feed.internal.ParseError
import com.zendevia.feed.internal.remote.model.LivestreamRemoteModel
import com.zendevia.feed.internal.remote.model.NodeRemoteModel
import com.zendevia.feed.internal.remote.model.VideoRemoteModel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.json.JSONException
import org.json.JSONObject

internal object FeedParsingUtils {
    // Both dependencies are resolved lazily from the global DI scope
    private val feedLogger: FeedLogger by ParametersHolder().let { parametersHolder ->
        SynchronizedLazyImpl({
            GlobalDiScope.provide(createKey("", FeedLogger::class.java), parametersHolder)
                ?: error("No value found for type " + FeedLogger::class.java)
        }, null)
    }
    private val gson: Gson by ParametersHolder().let { parametersHolder ->
        SynchronizedLazyImpl({
            GlobalDiScope.provide(createKey("", Gson::class.java), parametersHolder)
                ?: error("No value found for type " + Gson::class.java)
        }, null)
    }

    /**
     * Parses feed errors, returning either a feed-not-found result or an error message.
     */
    fun parseFeedError(feedErrorObject: JSONObject): FeedMarker {
        // optString returns "" for a missing "__typename", which falls to the else branch, and a
        // missing or blank message becomes "Unknown".
        return when (feedErrorObject.optString("__typename")) {
            "FeedNotFoundError" -> FeedNotFound.INSTANCE
            null -> ParseError("Unknown")
            else -> ParseError(
                feedErrorObject.optString("message")
                    .let { msg -> msg.ifBlank { "Unknown" } })
        }
    }

    fun parseNode(nodeObject: JSONObject): NodeRemoteModel? {
        // getString throws JSONException when "__typename" is missing, which is caught below; Gson
        // reparses the node from its toString() text, so malformed content surfaces as
        // JsonSyntaxException.
        try {
            // GraphQL types are distinguished using the special "__typename" tag
            return when (val typeName = nodeObject.getString("__typename")) {
                "Video" -> gson.fromJson(nodeObject.toString(), VideoRemoteModel::class.java)
                "LiveStream" -> gson.fromJson(nodeObject.toString(), LivestreamRemoteModel::class.java)
                else -> {
                    // Unknown types yield null, so callers skip the node instead of failing the
                    // whole page.
                    feedLogger.e("Cannot deserialize unsupported node type: $typeName")
                    null
                }
            }
        } catch (e: JSONException) {
            feedLogger.e("Error reading type from JSON: $e")
            return null
        } catch (e: JsonSyntaxException) {
            feedLogger.e("Error deserializing node: $e")
            return null
        }
    }
}
