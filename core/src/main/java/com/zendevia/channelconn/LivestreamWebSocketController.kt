package com.zendevia.channelconn

/**
 * The socket connection of one livestream's channel.
 */
interface LivestreamWebSocketController {
    suspend fun connect(): LivestreamWebSocketConnectResult

    fun disconnect(): LivestreamWebSocketDisconnectResult
}
