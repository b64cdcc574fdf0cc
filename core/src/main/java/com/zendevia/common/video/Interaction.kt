/*
 * Polls and questions that a viewer can answer on a video, each known by its id.
 */
package com.zendevia.common.video

/**
 * A viewer interaction attached to a video.
 */
sealed interface Interaction {
    val id: String

    data class Poll(
        override val id: String,
        val prompt: String,
        val options: List<PollOption>,
    ) : Interaction

    /**
     * A question may collect the viewer's email and may require accepting terms.
     */
    data class Question(
        override val id: String,
        val prompt: String,
        val collectEmail: Boolean,
        val termsAndConditionsUrl: String?,
        val termsAcceptanceRequired: Boolean,
    ) : Interaction
}

data class PollOption(val text: String)
