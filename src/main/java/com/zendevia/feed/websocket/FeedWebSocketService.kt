/*
 * Keeps one websocket controller per livestream id and turns each livestream's status events into
 * messages on a single shared flow. Calling channel starts collecting that id's status data source
 * and then connects its controller, both as coroutines in a main-thread scope. Each status event
 * yields an optional UpdatePayload message followed by an UpdateStatus message. leaveAll cancels
 * every coroutine in that scope, including the network monitor collection started at construction,
 * then disconnects and forgets every stored controller.
 */
package com.zendevia.feed.websocket

import androidx.annotation.MainThread
import com.zendevia.channelconn.LivestreamWebSocketConnectResult
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.LivestreamWebSocketDisconnectResult
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.status.LivestreamStatusEvent
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.common.DiParameter
import com.zendevia.di.functions.parametersOf
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.feed.FeedLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

internal class FeedWebSocketService(
    parentScopeId: String,
    networkMonitor: NetworkMonitor,
    private val logger: FeedLogger
) : ScopeComponent {

    override val scope: DiScope = EmptyScope()

    /**
     * The SupervisorJob keeps one failing child from cancelling its siblings, and cancelChildren
     * in leaveAll leaves the scope usable for later channel calls.
     */
    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Keyed by livestream id, so calling channel twice for the same id overwrites the earlier
     * controller, and leaveAll disconnects only the latest one.
     */
    private val livestreamWebsocketControllers = ConcurrentHashMap<String, LivestreamWebSocketController>()

    /**
     * Has no replay or buffer, so emit suspends until current collectors take the message, and
     * messages emitted while nobody collects are lost.
     */
    private val _webSocketMessages = MutableSharedFlow<FeedWebSocketMessage>()
    val webSocketMessages: Flow<FeedWebSocketMessage> = _webSocketMessages

    init {
        bindDi(parentScopeId)
        // Runs in uiScope, so leaveAll cancels this collection along with the livestream
        // coroutines.
        uiScope.launch {
            networkMonitor.collectNetworkChanges(this)
        }
    }

    private fun observeLivestreamStatusChanges(livestreamId: String) {
        // When no data source is provided, the safe-call chain ends here and this id never
        // produces messages.
        scope.provideOrNull<LivestreamStatusDataSource>(parameters = parametersOf(DiParameter(livestreamId, "feedElementId")))
            ?.statusEventFlow
            ?.filterNotNull()
            ?.onEach { statusEvent ->
                logger.d("$livestreamId - Livestream light status change event: $statusEvent")

                // Extract payload from Activated event if available
                val payload = when (statusEvent) {
                    is LivestreamStatusEvent.Activated -> statusEvent.payload
                    else -> null
                }

                // Extract replay info for Complete/Update events if a URL is provided
                val replay = when (statusEvent) {
                    is LivestreamStatusEvent.CompleteLivestream -> {
                        // A replay exists only when the event carries a URL, and skipsTo is passed
                        // through unchanged, null included.
                        statusEvent.replayUrl?.let { url ->
                            LivestreamReplay(url = url, skipTo = statusEvent.skipsTo)
                        }
                    }
                    is LivestreamStatusEvent.UpdateLivestream -> {
                        statusEvent.replayUrl?.let { url ->
                            LivestreamReplay(url = url, skipTo = statusEvent.skipsTo)
                        }
                    }
                    else -> null
                }

                // The flag is true for any event that produced a replay, not only
                // CompleteLivestream: an UpdateLivestream with a URL also passes true.
                val newStatus = statusEvent.mapToStatus(isCompleteLivestreamReplay = replay != null)

                // Extract startedAtStr from Activated or Paused events if available
                val startedAtStr = when (statusEvent) {
                    is LivestreamStatusEvent.Activated -> statusEvent.startedAtStr
                    is LivestreamStatusEvent.Paused -> statusEvent.startedAtStr
                    else -> null
                }

                // If the event contains a payload, emit an UpdatePayload message first
                if (payload != null) {
                    // Both emits run in sequence inside one collector call, so a collector always
                    // sees the payload message before its matching status message.
                    _webSocketMessages.emit(
                        FeedWebSocketMessage.UpdatePayload(
                            livestreamId = livestreamId,
                            payload = payload
                        )
                    )
                }

                // Always emit the UpdateStatus message
                _webSocketMessages.emit(
                    FeedWebSocketMessage.UpdateStatus(
                        livestreamId = livestreamId,
                        status = newStatus,
                        replay = replay,
                        startedAtStr = startedAtStr
                    )
                )
            }
            ?.launchIn(uiScope)
    }

    private fun connectWebSocket(livestreamId: String) {
        // When no controller is provided, nothing is stored or launched, so leaveAll has nothing
        // to disconnect for this id.
        val lwc = scope.provideOrNull<LivestreamWebSocketController>(parameters = parametersOf(DiParameter(livestreamId, "feedElementId"))) ?: return

        livestreamWebsocketControllers[livestreamId] = lwc
        uiScope.launch {
            logger.i("$livestreamId - Subscribing livestream light")
            // The result is only logged, and no failure branch retries or removes the controller
            // from the map.
            when (val result = lwc.connect()) {
                LivestreamWebSocketConnectResult.Success -> {
                    logger.i("$livestreamId - Subscribed livestream light")
                }
                is LivestreamWebSocketConnectResult.Failure.ConnectionRejected -> {
                    logger.e("$livestreamId - Error subscribing livestream light status changes - Reason: Connection rejected: ${result.cause}")
                }
                LivestreamWebSocketConnectResult.Failure.ConnectionTimeout -> {
                    logger.e("$livestreamId - Error subscribing livestream light status changes - Reason: Connection timeout")
                }
                LivestreamWebSocketConnectResult.Failure.NoConnectionError -> {
                    logger.e("$livestreamId - Error subscribing livestream light status changes - Reason: No connection error")
                }
                LivestreamWebSocketConnectResult.Failure.UnknownConnectionError -> {
                    logger.e("$livestreamId - Error subscribing livestream light status changes - Reason: Connection unknown error")
                }
            }
        }
    }

    /**
     * Status collection is launched before the connect coroutine, and both are queued on the main
     * dispatcher in that order.
     */
    @MainThread
    fun channel(livestreamId: String) {
        observeLivestreamStatusChanges(livestreamId)
        connectWebSocket(livestreamId)
    }

    fun leaveAll() {
        logger.i("Disconnecting all light channels")
        // Cancelling first stops the status collectors, so no more messages are emitted while the
        // controllers disconnect.
        uiScope.coroutineContext.cancelChildren()
        livestreamWebsocketControllers.forEach { (livestreamId, controller) ->
            when (controller.disconnect()) {
                LivestreamWebSocketDisconnectResult.Success -> {
                    logger.d("$livestreamId - Livestream light disconnected")
                }
                LivestreamWebSocketDisconnectResult.Failure.NoConnection -> {
                    logger.d("$livestreamId - Livestream light failed to disconnect")
                }
            }
        }
        // The map is emptied whatever the disconnect results were, so a failed disconnect is not
        // retried on a later leaveAll.
        livestreamWebsocketControllers.clear()
    }

}
