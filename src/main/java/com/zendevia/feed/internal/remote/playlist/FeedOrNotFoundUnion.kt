/*
 * Defines the two members of a union selection: a Feed member whose items are read from a given
 * cursor, and a FeedNotFoundError member that reuses the remote's pageInfoFragment.
 */
package com.zendevia.feed.internal.remote.playlist

import com.zendevia.gql.fragment
import com.zendevia.gql.GqlMutation

internal class FeedOrNotFoundUnion(
    private val count: Int,
    private val remote: PlaylistRemote,
    private val cursor: String
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        // The count, remote and cursor are handed on unchanged, so the Feed branch pages with
        // exactly the values this object was built with.
        mutation.field(
            name = "Feed",
            field = CursorItemsConnectionField(
                count,
                remote,
                cursor
            )
        )
        mutation.fragment(
            field = "FeedNotFoundError",
            gql = remote.pageInfoFragment
        )
    }
}
