/*
 * Lists the union members a first-page playlist request can return: Feed with an items connection
 * sized by pageSize, PlaylistNotFoundError, and a general Error branch.
 */
package com.zendevia.feed.internal.remote.playlist

import com.zendevia.gql.fragment
import com.zendevia.gql.GqlMutation

internal class FeedUnion(
    private val pageSize: Int,
    private val remote: PlaylistRemote
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.field(
            name = "Feed",
            field = ItemsConnectionField(
                pageSize = pageSize,
                remote = remote
            )
        )
        // PlaylistNotFoundErrorField is passed as a value rather than constructed, so this branch
        // takes neither page size nor remote.
        mutation.field(
            name = "PlaylistNotFoundError",
            field = PlaylistNotFoundErrorField
        )
        mutation.fragment(
            field = "Error",
            gql = remote.pageInfoFragment
        )
    }
}
