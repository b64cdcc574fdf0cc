package com.zendevia.common.video

/**
 * A label shown on a video; AD marks a sponsored video.
 */
enum class Badge {
    AD,
}
