package com.zendevia.gql

/**
 * One argument of a GraphQL field, written as `name: value`.
 */
sealed class GqlParameterType(val name: kotlin.String, internal val value: Any) {
    class Int(name: kotlin.String, value: kotlin.Int) : GqlParameterType(name, value)

    class String(name: kotlin.String, value: kotlin.String) : GqlParameterType(name, value)

    class StringList(name: kotlin.String, value: List<kotlin.String>) : GqlParameterType(name, value)

    /**
     * An input object, e.g. `{category: ["shoes"]}`. The keys must be GraphQL names; the values
     * may be strings, numbers, booleans, lists or maps of these.
     */
    class Object(name: kotlin.String, value: Map<*, *>) : GqlParameterType(name, value)
}

fun gqlParamOf(vararg parameters: GqlParameterType): List<GqlParameterType> = parameters.toList()

internal fun gqlValue(value: Any?): String = when (value) {
    null -> "null"
    is String -> gqlString(value)
    is Number, is Boolean -> value.toString()
    is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { "${it.key}: ${gqlValue(it.value)}" }
    is Iterable<*> -> value.joinToString(", ", "[", "]") { gqlValue(it) }
    else -> gqlString(value.toString())
}

private fun gqlString(text: String): String = buildString {
    append('"')
    for (c in text) {
        when {
            c == '"' -> append("\\\"")
            c == '\\' -> append("\\\\")
            c == '\n' -> append("\\n")
            c == '\r' -> append("\\r")
            c == '\t' -> append("\\t")
            c < ' ' -> append("\\u%04x".format(c.code))
            else -> append(c)
        }
    }
    append('"')
}
