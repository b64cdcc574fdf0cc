/*
 * Selects a playlist group's creatorV2 data and its playlistsConnection. The caller's arguments
 * control paging, and PlaylistGroupsPageMutation fills in each page's pageInfo and edges.
 */
package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.gql.GqlField
import com.zendevia.gql.GqlParameterType

internal class CreatorPlaylistsField(
    private val remote: PlaylistGroupQuery,
    private val video: GqlField,
    private val liveStream: GqlField,
    private val arguments: List<GqlParameterType>
) : (GqlField) -> Unit {
    override fun invoke(field: GqlField) {
        field.field(
            name = "creatorV2",
            field = CreatorV2Field
        )
        // The arguments list is passed through as given, so whoever builds this field decides the
        // paging limits or cursors.
        field.mutation(
            name = "playlistsConnection",
            arguments = arguments,
            mutation = PlaylistGroupsPageMutation(
                remote = remote,
                video = video,
                liveStream = liveStream
            )
        )
    }
}
