/*
 * Fills a paged connection selection, applying the remote's feedFragment to pageInfo and then its
 * edgesFragment to edges, in that order.
 */
package com.zendevia.feed.internal.remote.playlist

import com.zendevia.gql.fragment
import com.zendevia.gql.GqlMutation

internal class EdgesPageFragments(
    private val remote: PlaylistRemote
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.fragment(
            field = "pageInfo",
            gql = remote.feedFragment
        )
        mutation.fragment(
            field = "edges",
            gql = remote.edgesFragment
        )
    }
}
