/*
 * Receives each value a Kotlin flow emits, treats it as a feed websocket message and routes it by
 * subtype to the repository held in target. Status changes go to updateStreamableState, and
 * payload changes go to updateStreamablePayload. Each emission completes synchronously by
 * returning Unit, so the caller never sees the collector suspend.
 */
package com.zendevia.feed.internal;

import com.zendevia.feed.websocket.FeedWebSocketMessage;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Forwards feed websocket messages to the repository.
 */
public final class FeedMessageCollector implements FlowCollector {
    public final FeedRepositoryImpl target;

    public FeedMessageCollector(FeedRepositoryImpl feedRepositoryImpl) {
        this.target = feedRepositoryImpl;
    }

    public final Object emit(Object value, Continuation p1) {
        // A value that is not a FeedWebSocketMessage throws ClassCastException here, because the
        // raw FlowCollector type lets any object through.
        FeedWebSocketMessage message = (FeedWebSocketMessage) value;
        if (message instanceof FeedWebSocketMessage.UpdateStatus) {
            FeedRepositoryImpl feedRepositoryImpl = this.target;
            String livestreamId = message.getLivestreamId();
            FeedWebSocketMessage.UpdateStatus updateStatus = (FeedWebSocketMessage.UpdateStatus) message;
            // Status, replay and the start time string come from the same UpdateStatus message and
            // are passed in that order.
            feedRepositoryImpl.updateStreamableState(livestreamId, updateStatus.getStatus(), updateStatus.getReplay(), updateStatus.getStartedAtStr());
            return Unit.INSTANCE;
        }
        if (message instanceof FeedWebSocketMessage.UpdatePayload) {
            this.target.updateStreamablePayload(message.getLivestreamId(),
                    ((FeedWebSocketMessage.UpdatePayload) message).getPayload());
            return Unit.INSTANCE;
        }
        // Any other message subtype is ignored, but its emission still completes normally.
        return Unit.INSTANCE;

    }
}
