/*
 * pageSize becomes the first argument and endCursor the after argument of itemsConnection, whose
 * edges ConnectionFieldsMutation selects for the share-url query.
 */
package com.zendevia.feed.internal.remote.shareurl

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Selects the feed id and at most pageSize items after endCursor.
 */
internal class FeedFieldBuilder(private val pageSize: Int, private val query: ShareUrlRemoteQuery, private val endCursor: String) :
    (GqlMutation) -> Unit {

    override fun invoke(mutation: GqlMutation) {
        // Needed because the parser reads the feed id as a required key.
        mutation.field("id")
        mutation.mutation(
            "itemsConnection",
            gqlParamOf(GqlParameterType.Int("first", pageSize), GqlParameterType.String("after", endCursor)),
            ConnectionFieldsMutation(query)
        )
    }
}
