/*
 * Adds one fragment per union member: the caller's video selection applies to Video nodes, and its
 * liveStream selection applies to LiveStream nodes.
 */
package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.gql.fragment
import com.zendevia.gql.GqlField

internal class VideoOrLiveStreamFragments(
    private val video: GqlField,
    private val liveStream: GqlField
) : (GqlField) -> Unit {
    override fun invoke(field: GqlField) {
        field.fragment(
            field = "Video",
            gql = video
        )
        field.fragment(
            field = "LiveStream",
            gql = liveStream
        )
    }
}
