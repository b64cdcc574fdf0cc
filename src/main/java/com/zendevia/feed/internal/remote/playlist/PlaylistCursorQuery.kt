/*
 * Looks the feed up by feedId, and FeedOrNotFoundUnionMutation, given count, remote and endCursor,
 * selects its page. The parser maps a FeedNotFoundError typename under feed to FeedNotFound.
 */
package com.zendevia.feed.internal.remote.playlist

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Selects the count items after endCursor of the feed that feedId names.
 */
internal class PlaylistCursorQuery(
    private val feedId: String,
    private val remote: PlaylistRemote,
    private val count: Int,
    private val endCursor: String
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.mutation(
            name = "feed",
            arguments = gqlParamOf(GqlParameterType.String("id", feedId)),
            mutation = FeedOrNotFoundUnionMutation(count, remote, endCursor)
        )
    }
}
