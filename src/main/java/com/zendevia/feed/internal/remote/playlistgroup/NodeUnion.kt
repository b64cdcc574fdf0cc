/*
 * Opens a union on the node field and lets VideoOrLiveStreamFragments select the Video or
 * LiveStream branch.
 */
package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.gql.GqlField

internal class NodeUnion(
    private val video: GqlField,
    private val liveStream: GqlField
) : (GqlField) -> Unit {
    override fun invoke(field: GqlField) {
        field.union(
            VideoOrLiveStreamFragments(
                video = video,
                liveStream = liveStream
            )
        )
    }
}
