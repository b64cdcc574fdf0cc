package com.zendevia.channelconn

sealed interface LivestreamWebSocketDisconnectResult {
    data object Success : LivestreamWebSocketDisconnectResult

    sealed interface Failure : LivestreamWebSocketDisconnectResult {
        /** There was no open connection to close. */
        data object NoConnection : Failure
    }
}
