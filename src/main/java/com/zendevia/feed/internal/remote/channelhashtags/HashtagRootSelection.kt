package com.zendevia.feed.internal.remote.channelhashtags

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Creates a feed of the channel items that match the hashtag filter and selects its first page.
 */
internal class HashtagRootSelection(
    private val pageSize: Int,
    private val request: HashtagFeedRequest,
) : (GqlMutation) -> Unit {
    override fun invoke(root: GqlMutation) {
        root.mutation(
            "createChannelHashtagFeed",
            gqlParamOf(
                GqlParameterType.String("channelId", request.channelId),
                GqlParameterType.String("hashtagFilterExpression", request.hashtagFilterExpression)
            ),
            HashtagMutationSelection(pageSize, request)
        )
    }
}
