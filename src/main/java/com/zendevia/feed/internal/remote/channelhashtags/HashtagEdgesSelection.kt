package com.zendevia.feed.internal.remote.channelhashtags

import com.zendevia.gql.GqlMutation

/**
 * Selects the page info and edges of a feed's items connection.
 */
internal class HashtagEdgesSelection(
    private val request: HashtagFeedRequest,
) : (GqlMutation) -> Unit {
    /**
     * Both fragments go straight onto the root passed in, not under a nested field.
     */
    override fun invoke(root: GqlMutation) {
        root.fragment("pageInfo", request.feedFragment)
        root.fragment("edges", request.edgesFragment)
    }
}
