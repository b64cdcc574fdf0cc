/*
 * Selects only the edges of a playlist item connection, each read by CursorVariantNodeField; no
 * pageInfo is requested at this level.
 */
package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.gql.GqlField
import com.zendevia.gql.GqlMutation

internal class EdgesMutation(
    private val video: GqlField,
    private val liveStream: GqlField
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.field(
            name = "edges",
            field = CursorVariantNodeField(
                video = video,
                liveStream = liveStream
            )
        )
    }
}
