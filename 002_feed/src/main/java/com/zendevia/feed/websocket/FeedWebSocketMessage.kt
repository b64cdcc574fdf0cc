package com.zendevia.feed.websocket

import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload

/**
 * Every variant carries livestreamId, so messages can be routed without matching on type.
 */
internal sealed interface FeedWebSocketMessage {

    val livestreamId: String

    /**
     * Status and replay are nullable, so either may be absent.
     */
    data class UpdateStatus(
        override val livestreamId: String,
        val status: LivestreamStatus?,
        val replay: LivestreamReplay?,
    ) : FeedWebSocketMessage

    data class UpdatePayload(
        override val livestreamId: String,
        val payload: MultihostLivestreamProviderPayload,
    ) : FeedWebSocketMessage
}
