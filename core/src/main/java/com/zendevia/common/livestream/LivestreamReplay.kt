package com.zendevia.common.livestream

/**
 * The recording of an ended livestream; [skipTo] is the second playback starts at, if any.
 */
data class LivestreamReplay(
    val url: String,
    val skipTo: Int?,
) {
    /** The recording's URL, under the name the feed repository reads. */
    val replayUrl: String
        get() = url
}
