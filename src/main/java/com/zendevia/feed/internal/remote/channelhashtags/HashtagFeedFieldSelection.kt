/*
 * A selection block: invoking it with a feed's GqlMutation adds the id and an itemsConnection
 * whose edges HashtagEdgesSelection selects from the request.
 */
package com.zendevia.feed.internal.remote.channelhashtags

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Selects the feed id and at most pageSize items after endCursor.
 */
internal class HashtagFeedFieldSelection(
    private val pageSize: Int,
    private val request: HashtagFeedRequest,
    private val endCursor: String,
) : (GqlMutation) -> Unit {
    override fun invoke(feed: GqlMutation) {
        feed.field("id")
        // pageSize becomes the first argument and endCursor the after argument, in that order.
        feed.mutation(
            "itemsConnection",
            gqlParamOf(GqlParameterType.Int("first", pageSize), GqlParameterType.String("after", endCursor)),
            HashtagEdgesSelection(request)
        )
    }
}
