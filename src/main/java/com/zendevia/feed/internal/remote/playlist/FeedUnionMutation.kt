/*
 * Opens a union selection on the mutation and fills it with FeedUnion, forwarding pageSize and
 * remote without change.
 */
package com.zendevia.feed.internal.remote.playlist

import com.zendevia.gql.GqlMutation

internal class FeedUnionMutation(
    private val pageSize: Int,
    private val remote: PlaylistRemote
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.union(
            FeedUnion(
                pageSize = pageSize,
                remote = remote
            )
        )
    }
}
