package com.zendevia.ads

/**
 * One linear ad read from a VAST document: its media file and where a tap leads.
 */
data class VideoAd(
    val id: String,
    val title: String?,
    val mediaUrl: String?,
    val width: Int?,
    val height: Int?,
    val durationInSeconds: Double?,
    val clickThroughUrl: String?,
)
