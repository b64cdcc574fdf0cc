/*
 * A root selection block: it adds the createChannelPersonalizedFeed mutation with the request's
 * channelId as its only argument, and ChannelMutationSelection picks the result with the same page
 * size.
 */
package com.zendevia.feed.internal.remote.channel

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Creates a feed of the channel and selects its first page.
 */
internal class ChannelRootSelection(
    private val pageSize: Int,
    private val request: ChannelFeedRequest,
) : (GqlMutation) -> Unit {
    override fun invoke(root: GqlMutation) {
        root.mutation(
            "createChannelPersonalizedFeed",
            gqlParamOf(GqlParameterType.String("channelId", request.channelId)),
            ChannelMutationSelection(pageSize, request)
        )
    }
}
