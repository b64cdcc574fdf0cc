package com.zendevia.feed.internal.remote.model

/**
 * An element of a feed page: a video or a livestream.
 */
sealed interface NodeRemoteModel {
    val id: String
}
