/*
 * Keeps the first non-blank string variant seen across JSON objects and logs a mismatch with a
 * later variant only once per instance.
 */
package com.zendevia.feed.internal.serialization

import com.google.gson.JsonObject

internal class VariantMerger {
    var variant: String = ""
    private var variantConflictLogged = false

    fun mergeVariant(source: JsonObject) {
        // A missing, non-string or blank variant field is ignored and leaves the current value
        // unchanged.
        val candidateVariant = source.get("variant")
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString
            ?.takeIf { it.isNotBlank() }
            ?: return
        if (variant.isEmpty()) {
            variant = candidateVariant
        } else if (candidateVariant != variant && !variantConflictLogged) {
            FeedResponseParser.feedLoggerLazy.value.i("Conflicting feed variants: $variant vs $candidateVariant")
            variantConflictLogged = true
        }
    }
}
