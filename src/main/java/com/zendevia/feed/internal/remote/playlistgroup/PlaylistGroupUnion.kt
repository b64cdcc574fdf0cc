/*
 * Handles the PlaylistGroup branch of a union by selecting its creator and playlists through
 * CreatorPlaylistsField. The remote, the video and live stream selections and the paging arguments
 * all pass through unchanged.
 */
package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.gql.GqlField
import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType

internal class PlaylistGroupUnion(
    private val remote: PlaylistGroupQuery,
    private val video: GqlField,
    private val liveStream: GqlField,
    private val arguments: List<GqlParameterType>
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.field(
            name = "PlaylistGroup",
            field = CreatorPlaylistsField(
                remote = remote,
                video = video,
                liveStream = liveStream,
                arguments = arguments
            )
        )
    }
}
