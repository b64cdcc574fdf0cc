/*
 * The outcome of LivestreamWebSocketController.connect: success, or one of four failure kinds,
 * where only a rejection carries a cause, which may be null.
 */
package com.zendevia.channelconn

sealed interface LivestreamWebSocketConnectResult {
    data object Success : LivestreamWebSocketConnectResult

    sealed interface Failure : LivestreamWebSocketConnectResult {
        data class ConnectionRejected(val cause: String?) : Failure

        data object ConnectionTimeout : Failure

        data object NoConnectionError : Failure

        data object UnknownConnectionError : Failure
    }
}
