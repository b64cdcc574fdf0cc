/*
 * Sends the repository's web socket messages to a new FeedMessageCollector; both methods are
 * identical and suspend for as long as collection runs.
 */
package com.zendevia.feed.internal

internal class WebSocketMessagesCollector(
    private val repository: FeedRepositoryImpl,
) {
    suspend fun collect() {
        return repository.feedWebSocketService.webSocketMessages
            .collect(FeedMessageCollector(repository))
    }

    suspend fun collectMessages() {
        repository.feedWebSocketService.webSocketMessages
            .collect(FeedMessageCollector(repository))
    }
}
