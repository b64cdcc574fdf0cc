/*
 * Opens a union selection on the given mutation and fills it with FeedOrNotFoundUnion, passing
 * count, remote and cursor through so every branch sees the same paging values.
 */
package com.zendevia.feed.internal.remote.playlist

import com.zendevia.gql.GqlMutation

internal class FeedOrNotFoundUnionMutation(
    private val count: Int,
    private val remote: PlaylistRemote,
    private val cursor: String
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.union(
            FeedOrNotFoundUnion(
                count = count,
                remote = remote,
                cursor = cursor
            )
        )
    }
}
