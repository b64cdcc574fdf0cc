// Stand-in for the SDK's LivestreamStatusDataSource (a livestream's status channel).
package com.zendevia.stubs

import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.status.LivestreamStatusEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Emits the events that the run pushes for [livestreamId], the latest one to each new collector.
 */
class StubLivestreamStatusDataSource(val livestreamId: String) : LivestreamStatusDataSource {
    private val events = MutableStateFlow<LivestreamStatusEvent?>(null)

    override val statusEventFlow: StateFlow<LivestreamStatusEvent?> = events

    fun push(event: LivestreamStatusEvent) {
        events.value = event
    }
}
