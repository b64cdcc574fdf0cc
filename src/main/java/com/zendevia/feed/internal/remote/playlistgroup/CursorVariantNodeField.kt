/*
 * Selects an edge's cursor, variant and node. Unlike CursorNodeField, the node here is a union
 * that NodeUnion resolves into Video or LiveStream fragments.
 */
package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.gql.GqlField

internal class CursorVariantNodeField(
    private val video: GqlField,
    private val liveStream: GqlField
) : (GqlField) -> Unit {
    override fun invoke(field: GqlField) {
        field.field(
            name = "cursor"
        )
        field.field(
            name = "variant"
        )
        field.field(
            name = "node",
            field = NodeUnion(
                video = video,
                liveStream = liveStream
            )
        )
    }
}
