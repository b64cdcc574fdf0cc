/*
 * Looks the feed up by feedId and lets FeedNotFoundMutation, given pageSize, query and endCursor,
 * select its contents. The parser maps a FeedNotFoundError typename under feed to FeedNotFound.
 */
package com.zendevia.feed.internal.remote.shareurl

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Selects the page after endCursor of the feed that feedId names.
 */
internal class ShareUrlQueryBuilder(
    private val feedId: String,
    private val query: ShareUrlRemoteQuery,
    private val pageSize: Int,
    private val endCursor: String
) : (GqlMutation) -> Unit {

    override fun invoke(mutation: GqlMutation) {
        mutation.mutation(
            "feed",
            gqlParamOf(GqlParameterType.String("id", feedId)),
            FeedNotFoundMutation(pageSize, query, endCursor)
        )
    }
}
