package com.zendevia.common.feed

import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus

/**
 * A feed element that streams live and follows status updates.
 */
sealed interface Streamable : FeedElement {
    override val id: String
    val status: LivestreamStatus
    val replay: LivestreamReplay?
    val providerInfo: LivestreamProviderInfo
}
