package com.zendevia.channelconn.status

import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload

/**
 * A status change pushed for one livestream.
 */
sealed interface LivestreamStatusEvent {
    /** The stream went live; a multi-host stream also sends its new provider payload. */
    data class Activated(
        val payload: MultihostLivestreamProviderPayload?,
        val startedAtStr: String?,
    ) : LivestreamStatusEvent

    data class Paused(val startedAtStr: String?) : LivestreamStatusEvent

    /** The stream ended; replayUrl is set when a replay is already available. */
    data class CompleteLivestream(val replayUrl: String?, val skipsTo: Int?) : LivestreamStatusEvent

    /** New replay details for a stream that has ended. */
    data class UpdateLivestream(val replayUrl: String?, val skipsTo: Int?) : LivestreamStatusEvent

    /**
     * The status this event leads to. A completed stream counts as a replay when
     * [isCompleteLivestreamReplay] says it has one; an update without a replay changes no status.
     */
    fun mapToStatus(isCompleteLivestreamReplay: Boolean): LivestreamStatus? = when (this) {
        is Activated -> LivestreamStatus.ACTIVE
        is Paused -> LivestreamStatus.PAUSED
        is CompleteLivestream -> if (isCompleteLivestreamReplay) LivestreamStatus.REPLAY else LivestreamStatus.COMPLETED
        is UpdateLivestream -> if (isCompleteLivestreamReplay) LivestreamStatus.REPLAY else null
    }
}
