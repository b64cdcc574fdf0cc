package com.zendevia.feed.internal

internal class WebSocketMessagesCollector(
    private val repository: FeedRepositoryImpl
) {
    /**
     * Suspends while the message flow keeps emitting, passing each message to
     * FeedMessageCollector.
     */
    suspend fun collectMessages() {
        repository.feedWebSocketService.webSocketMessages
            .collect(FeedMessageCollector(repository))
    }
}
