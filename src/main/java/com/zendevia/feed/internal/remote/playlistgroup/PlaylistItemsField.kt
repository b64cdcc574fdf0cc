/*
 * Selects a playlist's id, displayName and thumbnailUrl, then its playlistItemsConnection, whose
 * edges EdgesMutation reads down to Video or LiveStream nodes.
 */
package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.gql.GqlField
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

internal class PlaylistItemsField(
    private val video: GqlField,
    private val liveStream: GqlField
) : (GqlField) -> Unit {
    override fun invoke(field: GqlField) {
        field.field(
            name = "id"
        )
        field.field(
            name = "displayName"
        )
        field.field(
            name = "thumbnailUrl"
        )
        // first is fixed at 1, so each playlist asks for at most one item, whatever page size the
        // outer playlists connection uses.
        val arguments = gqlParamOf(GqlParameterType.Int("first", 1))

        field.mutation(
            name = "playlistItemsConnection",
            arguments = arguments,
            mutation = EdgesMutation(
                video = video,
                liveStream = liveStream
            )
        )
    }
}
