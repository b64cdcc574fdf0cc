package com.zendevia.feed.internal.remote.channelvideo

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Creates a feed of the given videos of the channel and selects its first page.
 */
internal class ChannelVideoMutation(
    private val pageSize: Int,
    private val query: ChannelVideoQuery,
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.mutation(
            "createChannelVideosFeed",
            gqlParamOf(
                GqlParameterType.String("channelId", query.channelId),
                GqlParameterType.StringList("videoIds", query.channelVideoIds)
            ),
            ChannelVideoUnion(pageSize, query)
        )
    }
}
