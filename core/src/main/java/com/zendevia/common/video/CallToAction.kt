package com.zendevia.common.video

/**
 * The button of a video: its type, the label in the viewer's language, the target URL and the URL
 * that records a tap.
 */
data class CallToAction(
    val type: String,
    val typeTranslation: String,
    val url: String,
    val trackUrl: String,
)
