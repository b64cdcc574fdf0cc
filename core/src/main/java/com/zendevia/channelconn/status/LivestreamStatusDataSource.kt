package com.zendevia.channelconn.status

import kotlinx.coroutines.flow.Flow

/**
 * The status events of one livestream; null stands for "nothing received yet".
 */
interface LivestreamStatusDataSource {
    val statusEventFlow: Flow<LivestreamStatusEvent?>
}
