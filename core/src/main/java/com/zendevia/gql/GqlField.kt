package com.zendevia.gql

/**
 * Builds GraphQL text. A GqlField is an operation, a reusable fragment (a selection set without a
 * name) or one selection in a selection set: a field with its arguments and sub-selection, an
 * inline fragment `... on Type`, or a union. The members of a union become inline fragments on
 * their names, after a `__typename` selection so that the answer tells which member it is.
 *
 * Invoking a GqlField on another copies its selections there.
 */
class GqlField internal constructor(
    private val name: String,
    private val arguments: List<GqlParameterType>,
    private val kind: Kind,
) : (GqlField) -> Unit {

    internal enum class Kind { QUERY, MUTATION, FRAGMENT, LEAF, FIELD, INLINE, UNION }

    private val selections = mutableListOf<GqlField>()

    fun field(name: String) {
        selections += GqlField(name, emptyList(), Kind.LEAF)
    }

    fun field(name: String, field: GqlField.() -> Unit) = mutation(name, emptyList(), field)

    /** Selects [name] with the selections of [fragment]. */
    fun fragment(name: String, fragment: GqlField) = mutation(name, emptyList(), fragment)

    /** Selects [name] with [arguments] and the selections that [mutation] adds. */
    fun mutation(name: String, arguments: List<GqlParameterType> = emptyList(), mutation: GqlField.() -> Unit) {
        selections += GqlField(name, arguments, Kind.FIELD).apply(mutation)
    }

    /** Makes the selections that [selection] adds members of a union. */
    fun union(selection: GqlField.() -> Unit) {
        selections += GqlField("", emptyList(), Kind.UNION).apply(selection)
    }

    fun on(type: String, selection: GqlField.() -> Unit) {
        selections += GqlField(type, emptyList(), Kind.INLINE).apply(selection)
    }

    operator fun String.unaryPlus() = field(this)

    operator fun String.invoke(selection: GqlField.() -> Unit) = field(this, selection)

    override fun invoke(target: GqlField) {
        target.selections += selections
    }

    fun makeQueryString(): String {
        val body = selectionSet(selections, inUnion = false, indent = "")
        return when (kind) {
            Kind.QUERY -> "query $body"
            Kind.MUTATION -> "mutation $body"
            else -> body
        }
    }

    private fun selectionSet(nodes: List<GqlField>, inUnion: Boolean, indent: String): String {
        val lines = nodes.flatMap { it.render(inUnion, "$indent  ") }
        // An empty selection set is not valid GraphQL, so it asks for the type name alone.
        val content = lines.ifEmpty { listOf("$indent  __typename") }
        return content.joinToString("\n", "{\n", "\n$indent}")
    }

    private fun render(inUnion: Boolean, indent: String): List<String> = when {
        kind == Kind.UNION ->
            listOf("${indent}__typename") + selections.flatMap { it.render(inUnion = true, indent) }

        // A union member or inline fragment that selects nothing adds nothing, so it is left out.
        inUnion || kind == Kind.INLINE ->
            if (selections.isEmpty()) emptyList()
            else listOf("$indent... on $name ${selectionSet(selections, inUnion = false, indent)}")

        kind == Kind.LEAF -> listOf("$indent$name")

        else -> {
            val args = if (arguments.isEmpty()) "" else
                arguments.joinToString(", ", "(", ")") { "${it.name}: ${gqlValue(it.value)}" }
            listOf("$indent$name$args ${selectionSet(selections, inUnion = false, indent)}")
        }
    }
}

/** The builder's receiver type where a selection is written for an operation or a field. */
typealias GqlMutation = GqlField

fun gqlFragment(fragment: GqlField.() -> Unit): GqlField =
    GqlField("", emptyList(), GqlField.Kind.FRAGMENT).apply(fragment)

fun gqlQuery(query: GqlField.() -> Unit): GqlField =
    GqlField("", emptyList(), GqlField.Kind.QUERY).apply(query)

fun gqlMutation(mutation: GqlField.() -> Unit): GqlField =
    GqlField("", emptyList(), GqlField.Kind.MUTATION).apply(mutation)

/** [GqlField.fragment] as some selections call it, naming the arguments field and gql. */
fun GqlField.fragment(field: String, gql: GqlField) = fragment(name = field, fragment = gql)

/** [GqlField.field] as some selections call it, naming the selection selection. */
fun GqlField.field(name: String, selection: GqlField.() -> Unit) = field(name, field = selection)

/** [GqlField.mutation] as some selections call it, naming the arguments params. */
fun GqlField.mutation(name: String, params: List<GqlParameterType>, selection: GqlField.() -> Unit) =
    mutation(name, arguments = params, mutation = selection)
