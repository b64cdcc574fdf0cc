/*
 * Models two kinds of livestream update message, a provider payload or a status change, each tied
 * to a livestream id.
 */
package com.zendevia.feed.websocket

import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload

internal sealed interface FeedWebSocketMessage {
    /**
     * Declared on the interface so any message's id can be read without matching on its variant.
     */
    val livestreamId: String

    data class UpdatePayload(
        override val livestreamId: String,
        val payload: MultihostLivestreamProviderPayload
    ) : FeedWebSocketMessage

    data class UpdateStatus(
        override val livestreamId: String,
        val status: LivestreamStatus?,
        val replay: LivestreamReplay?,
        val startedAtStr: String? = null
    ) : FeedWebSocketMessage
}
