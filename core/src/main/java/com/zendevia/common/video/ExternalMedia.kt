package com.zendevia.common.video

/**
 * The original post of a video that was imported from another platform.
 */
data class ExternalMedia(
    val username: String?,
    val url: String?,
    val source: ExternalMediaSource,
)
