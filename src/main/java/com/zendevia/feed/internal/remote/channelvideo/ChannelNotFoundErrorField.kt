/*
 * Selects only the message field of the error object it is invoked with.
 */
package com.zendevia.feed.internal.remote.channelvideo

import com.zendevia.gql.GqlMutation

internal class ChannelNotFoundErrorField : (GqlMutation) -> Unit {
    override fun invoke(error: GqlMutation) {
        error.field("message")
    }
}
