/*
 * A root selection block for a later page: it adds a feed field keyed by feedId and passes page
 * size, request and cursor to ChannelFeedMutationSelection for the inner selection.
 */
package com.zendevia.feed.internal.remote.channel

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Selects the page after endCursor of the feed that feedId names.
 */
internal class ChannelFeedSelection(
    private val feedId: String,
    private val request: ChannelFeedRequest,
    private val pageSize: Int,
    private val endCursor: String,
) : (GqlMutation) -> Unit {
    override fun invoke(root: GqlMutation) {
        root.mutation(
            "feed",
            gqlParamOf(GqlParameterType.String("id", feedId)),
            ChannelFeedMutationSelection(pageSize, request, endCursor)
        )
    }
}
