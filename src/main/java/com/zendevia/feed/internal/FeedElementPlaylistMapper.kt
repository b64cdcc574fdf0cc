/*
 * Replaces the playlists on each feed element with the list given at construction, keeping the
 * element as a Video or Livestream.
 */
package com.zendevia.feed.internal

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video

internal class FeedElementPlaylistMapper(
    private val playlists: List<String>
) : (FeedElement) -> FeedElement {

    override fun invoke(element: FeedElement) = when (element) {
        is Video -> element.copy(playlists = playlists)
        is Livestream -> element.copy(playlists = playlists)
    }
}
