/*
 * Supplies a DefaultLogWriter whose tag is fixed to one constant string.
 */
package com.zendevia.feed.websocket

import com.zendevia.logger.DefaultLogWriter

internal class FeedWebSocketLogger : DefaultLogWriter {

    override val tag: String = TAG

    companion object {
        private const val TAG = "Feed:WebSocket"
    }
}
