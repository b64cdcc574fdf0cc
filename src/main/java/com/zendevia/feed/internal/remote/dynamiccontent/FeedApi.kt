package com.zendevia.feed.internal.remote.dynamiccontent

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Selects the pageSize items after endCursor of the channel's dynamic content. The connection is
 * asked for again with the same channel and parameters, as it has no feed id.
 */
internal class FeedApi(
    val feedQuery: DynamicContentFeedRemote,
    val pageSize: Int,
    val endCursor: String,
) : Function1<GqlMutation, Unit> {
    override fun invoke(query: GqlMutation) {
        query.mutation(
            name = "dynamicContentFeed",
            arguments = gqlParamOf(
                GqlParameterType.String("channelId", feedQuery.channelId),
                GqlParameterType.Object("parameters", feedQuery.parameters),
                GqlParameterType.Int("first", pageSize),
                GqlParameterType.String("after", endCursor),
            ),
            mutation = FeedItemUnionMutationV2(feedQuery),
        )
    }
}
