/*
 * Selects only the message field of the error object it is invoked with.
 */
package com.zendevia.feed.internal.remote.channelhashtags

import com.zendevia.gql.GqlMutation

internal object HashtagNotFoundErrorSelection : (GqlMutation) -> Unit {
    override fun invoke(error: GqlMutation) {
        error.field("message")
    }
}
