/*
 * Livestream states; LivestreamStatusEvent.mapToStatus yields ACTIVE, PAUSED, COMPLETED or REPLAY.
 */
package com.zendevia.common.livestream

enum class LivestreamStatus {
    ACTIVE,
    WAITING_ROOM,
    INACTIVE,
    PAUSED,
    IDLE,
    COMPLETED,
    REPLAY,
}
