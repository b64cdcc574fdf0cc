/*
 * The five livestream states the remote model can hold.
 */
package com.zendevia.feed.internal.remote.model

internal enum class LivestreamStatusRemoteModel {
    ACTIVE, PAUSED, IDLE, COMPLETED, REPLAY
}
