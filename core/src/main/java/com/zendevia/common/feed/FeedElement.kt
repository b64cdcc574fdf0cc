package com.zendevia.common.feed

import com.zendevia.common.product.Product
import com.zendevia.common.video.VideoPoster

/**
 * One item of a feed: a [Video] or a [Livestream].
 */
sealed interface FeedElement {
    val id: String

    /** The playlist the element was served from, when the feed mixes playlists. */
    val sourcePlaylistId: String?
    val isFrameless: Boolean
    val products: List<Product>
    val posterId: String?
    val posterUrl: String
    val posterList: List<VideoPoster>
    val width: Int?
    val height: Int?
    val channelId: String?
}
