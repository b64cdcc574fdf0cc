// Stand-in for the SDK's LivestreamWebSocketController (a livestream's socket connection).
package com.zendevia.stubs

import com.zendevia.channelconn.LivestreamWebSocketConnectResult
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.LivestreamWebSocketDisconnectResult

/**
 * Connects with [connectResult] (Success unless the run says otherwise) and counts the disconnect
 * calls; disconnecting without a connection fails with NoConnection.
 */
class StubLivestreamWebSocketController(
    val livestreamId: String,
    var connectResult: LivestreamWebSocketConnectResult = LivestreamWebSocketConnectResult.Success,
) : LivestreamWebSocketController {
    @Volatile
    var isConnected = false
        private set

    @Volatile
    var disconnectCount = 0
        private set

    override suspend fun connect(): LivestreamWebSocketConnectResult {
        isConnected = connectResult == LivestreamWebSocketConnectResult.Success
        return connectResult
    }

    override fun disconnect(): LivestreamWebSocketDisconnectResult {
        disconnectCount++
        if (!isConnected) return LivestreamWebSocketDisconnectResult.Failure.NoConnection
        isConnected = false
        return LivestreamWebSocketDisconnectResult.Success
    }
}
