package com.zendevia.feed.internal.remote.mapper

import com.zendevia.common.video.Interaction
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.remote.model.InteractionRemoteModel

/**
 * Bundles the logger with the PollOptionMapper so both travel together.
 * VideoMapper uses it to map a video's polls and questions.
 */
internal class PollOptionDependencies(
    val logger: FeedLogger,
    val pollOptionMapper: PollOptionMapper
) {
    fun toDomain(poll: InteractionRemoteModel.Poll): Interaction = Interaction.Poll(
        id = poll.id,
        prompt = poll.prompt,
        options = poll.options.map(pollOptionMapper::toDomain),
    )

    /** A question that does not say whether its terms must be accepted does not require it. */
    fun toDomain(question: InteractionRemoteModel.Question): Interaction = Interaction.Question(
        id = question.id,
        prompt = question.prompt,
        collectEmail = question.collectEmail,
        termsAndConditionsUrl = question.termsAndConditions,
        termsAcceptanceRequired = question.termsAcceptanceRequired ?: false,
    )
}
