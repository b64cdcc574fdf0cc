/*
 * Fills one page of the playlists connection. pageInfo uses the remote's feedFragment, and
 * CursorNodeField reads the edges using the shared video and live stream selections.
 */
package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.gql.fragment
import com.zendevia.gql.GqlField
import com.zendevia.gql.GqlMutation

internal class PlaylistGroupsPageMutation(
    private val remote: PlaylistGroupQuery,
    private val video: GqlField,
    private val liveStream: GqlField
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.fragment(
            field = "pageInfo",
            gql = remote.feedFragment
        )
        mutation.field(
            name = "edges",
            field = CursorNodeField(
                video = video,
                liveStream = liveStream
            )
        )
    }
}
