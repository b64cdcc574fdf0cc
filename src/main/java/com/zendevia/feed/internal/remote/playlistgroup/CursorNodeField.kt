/*
 * Selects each edge's cursor and its node; PlaylistItemsField expands the node into playlist
 * details plus a single preview item.
 */
package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.gql.GqlField

internal class CursorNodeField(
    private val video: GqlField,
    private val liveStream: GqlField
) : (GqlField) -> Unit {
    override fun invoke(field: GqlField) {
        field.field(
            name = "cursor"
        )
        field.field(
            name = "node",
            field = PlaylistItemsField(
                video = video,
                liveStream = liveStream
            )
        )
    }
}
