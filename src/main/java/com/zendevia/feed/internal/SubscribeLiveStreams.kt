/*
 * Calls feedWebSocketService.channel with the id of each Streamable item whose status is not
 * REPLAY; other items are skipped.
 */
package com.zendevia.feed.internal

import com.zendevia.common.feed.Streamable
import com.zendevia.common.livestream.LivestreamStatus

internal suspend fun FeedRepositoryImpl.subscribeLiveStreams(items: List<Any?>) {
    items
        .filterIsInstance<Streamable>()
        .filter {
            it.status != LivestreamStatus.REPLAY
        }
        .forEach {
            feedWebSocketService.channel(it.id)
        }
}
