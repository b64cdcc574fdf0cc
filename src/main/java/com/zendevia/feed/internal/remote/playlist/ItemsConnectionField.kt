/*
 * Selects a playlist's id and then its itemsConnection, limited by a first argument equal to
 * pageSize, with page info and edges filled in by PlaylistPageFragments.
 */
package com.zendevia.feed.internal.remote.playlist

import com.zendevia.gql.GqlField
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

internal class ItemsConnectionField(
    private val pageSize: Int,
    private val remote: PlaylistRemote
) : (GqlField) -> Unit {
    override fun invoke(field: GqlField) {
        field.field(
            name = "id",
        )
        // For example, a pageSize of 20 yields the argument first: 20 on itemsConnection.
        val arguments = gqlParamOf(GqlParameterType.Int("first", pageSize))

        field.mutation(
            name = "itemsConnection",
            arguments = arguments,
            mutation = PlaylistPageFragments(
                remote = remote
            )
        )
    }
}
