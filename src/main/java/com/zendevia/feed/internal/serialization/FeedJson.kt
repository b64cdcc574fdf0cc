/*
 * Gson JsonObject helpers for required and optional keys. Required lookups fail with
 * IllegalStateException through error or check when a key is missing or has the wrong type, and
 * optional lookups fall back to a default or null.
 */
package com.zendevia.feed.internal.serialization

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal fun JsonObject.getJsonObject(key: String): JsonObject {
    val value = get(key)
        ?: error("No value for $key")
    check(value.isJsonObject) { "$key is not a JSON object" }
    return value.asJsonObject
}

internal fun JsonObject.getEdges(): JsonArray {
    val value = get("edges")
        ?: error("No value for edges")
    check(value.isJsonArray) { "edges is not a JSON array" }
    return value.asJsonArray
}

internal fun JsonObject.getString(key: String): String {
    // A JSON null becomes the text "null" rather than an error, so only an absent key throws.
    return get(key)?.elementToString()
        ?: error("No value for $key")
}

internal fun JsonObject.getStringOrDefault(key: String, fallback: String): String {
    return get(key)?.elementToString() ?: fallback
}

internal fun JsonObject.getHasNextPage(): Boolean {
    // An absent, null, non-primitive or numeric value all mean false.
    val hasNextPage = get("hasNextPage") ?: return false
    if (hasNextPage.isJsonNull || !hasNextPage.isJsonPrimitive) return false

    return with(hasNextPage.asJsonPrimitive) {
        when {
            isBoolean -> asBoolean
            // The match ignores case: "TRUE" lowercases to "true" and gives true, while "yes"
            // gives false.
            isString -> asString.lowercase().toBooleanStrictOrNull() == true
            else -> false
        }
    }
}

internal fun JsonObject.getJsonObjectOrNull(key: String): JsonObject? {
    return get(key)?.takeIf { it.isJsonObject }?.asJsonObject
}

internal fun JsonElement.elementToString(): String {
    return when {
        isJsonNull -> "null"
        // Primitives give their raw text, so the number 5 becomes "5", while arrays and objects
        // give their JSON serialization.
        isJsonPrimitive -> asJsonPrimitive.asString
        else -> toString()
    }
}

internal fun JsonElement.asJsonObjectOrNull(): JsonObject? {
    return takeIf { it.isJsonObject }?.asJsonObject
}
