package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.gql.GqlField

/**
 * Spreads the caller's video and live-stream selections on the matching union types.
 */
internal class VideoOrLiveStreamFragments(
    private val video: GqlField,
    private val liveStream: GqlField
) : (GqlField) -> Unit {
    override fun invoke(field: GqlField) {
        field.fragment(
            name = "Video",
            fragment = video
        )
        field.fragment(
            name = "LiveStream",
            fragment = liveStream
        )
    }
}
