/*
 * Builds the playlistGroup selection keyed by remote.playlistGroupId and hands the rest to
 * PlaylistGroupsUnionMutation, passing through the video and live stream selections and the paging
 * arguments unchanged.
 */
package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.gql.GqlField
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Selects the playlist group that the remote names; arguments page its playlists.
 */
internal class PlaylistGroupQueryBuilder(
    private val remote: PlaylistGroupQuery,
    private val video: GqlField,
    private val liveStream: GqlField,
    private val arguments: List<GqlParameterType>
) : (GqlField) -> Unit {
    override fun invoke(field: GqlField) {
        // The parser reads playlistsConnection under playlistGroup; when it is absent, the result
        // is unsupported rather than empty.
        field.mutation(
            name = "playlistGroup",
            arguments = gqlParamOf(GqlParameterType.String("id", remote.playlistGroupId)),
            mutation = PlaylistGroupsUnionMutation(
                remote = remote,
                video = video,
                liveStream = liveStream,
                arguments = arguments
            )
        )
    }
}
