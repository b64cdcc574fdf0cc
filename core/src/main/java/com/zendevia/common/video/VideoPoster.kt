package com.zendevia.common.video

/**
 * A poster image of a video; [aspectRatio] is width / height, 9:16 unless known.
 */
data class VideoPoster(
    val id: String?,
    val format: String?,
    val url: String,
    val aspectRatio: Double = PORTRAIT_ASPECT_RATIO,
) {
    companion object {
        const val PORTRAIT_ASPECT_RATIO = 9.0 / 16.0
    }
}
