/*
 * One subtitle track of a video: its key, locale and file URL.
 */
package com.zendevia.common.video

data class VideoSubtitle(
    val key: String,
    val locale: String,
    val url: String,
)
