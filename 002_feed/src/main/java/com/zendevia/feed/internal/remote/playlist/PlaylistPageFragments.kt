package com.zendevia.feed.internal.remote.playlist

import com.zendevia.gql.GqlMutation

/**
 * Adds the page-info and edges fragments, both taken from the remote, under an items connection.
 */
internal class PlaylistPageFragments(
    private val remote: PlaylistRemote
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.fragment(
            name = "pageInfo",
            fragment = remote.feedFragment
        )
        mutation.fragment(
            name = "edges",
            fragment = remote.edgesFragment
        )
    }
}
