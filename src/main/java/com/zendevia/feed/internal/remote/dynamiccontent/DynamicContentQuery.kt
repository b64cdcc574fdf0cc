/*
 * A root selection block for the first page of dynamic content, with FeedItemUnionMutation
 * selecting the items.
 */
package com.zendevia.feed.internal.remote.dynamiccontent

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Selects the first pageSize items of the channel's dynamic content for the feed's parameters.
 */
internal class DynamicContentQuery(
    val feedQuery: DynamicContentFeedRemote,
    val pageSize: Int,
) : Function1<GqlMutation, Unit> {
    override fun invoke(query: GqlMutation) {
        // No after argument is sent, so paging starts at the beginning; FeedApi in this package
        // repeats these arguments and adds after for later pages.
        query.mutation(
            name = "dynamicContentFeed",
            arguments = gqlParamOf(
                GqlParameterType.String("channelId", feedQuery.channelId),
                GqlParameterType.Object("parameters", feedQuery.parameters),
                GqlParameterType.Int("first", pageSize),
            ),
            mutation = FeedItemUnionMutation(feedQuery),
        )
    }
}
