/*
 * A root selection block for a later page: it adds a feed field keyed by feedId and passes page
 * size, query and cursor to ChannelVideoFeedOrNotFoundBlock for the inner selection.
 */
package com.zendevia.feed.internal.remote.channelvideo

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Selects the page after endCursor of the feed that feedId names.
 */
internal class ChannelVideoCursorQuery(
    private val feedId: String,
    private val query: ChannelVideoQuery,
    private val pageSize: Int,
    private val endCursor: String,
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.mutation(
            "feed",
            gqlParamOf(GqlParameterType.String("id", feedId)),
            ChannelVideoFeedOrNotFoundBlock(pageSize, query, endCursor)
        )
    }
}
