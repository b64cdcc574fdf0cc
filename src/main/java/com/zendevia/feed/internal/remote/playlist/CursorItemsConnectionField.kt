/*
 * Passes count as the first argument and endCursor as the after argument of itemsConnection, and
 * lets EdgesPageFragments, built on remote, choose what each page returns.
 */
package com.zendevia.feed.internal.remote.playlist

import com.zendevia.gql.GqlField
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Selects the feed id, then the count items after endCursor through itemsConnection.
 */
internal class CursorItemsConnectionField(
    private val count: Int,
    private val remote: PlaylistRemote,
    private val endCursor: String
) : (GqlField) -> Unit {
    override fun invoke(field: GqlField) {
        // The response parser reads id and itemsConnection as required keys.
        field.field(
            name = "id",
        )
        field.mutation(
            name = "itemsConnection",
            arguments = gqlParamOf(GqlParameterType.Int("first", count), GqlParameterType.String("after", endCursor)),
            mutation = EdgesPageFragments(
                remote = remote
            )
        )
    }
}
