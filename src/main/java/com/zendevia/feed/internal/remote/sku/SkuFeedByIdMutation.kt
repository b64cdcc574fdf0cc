/*
 * Function object that adds a union to a GqlMutation. Feed is selected through feedByIdField, and
 * FeedNotFoundError reuses the query's page-info fragment.
 */
package com.zendevia.feed.internal.remote.sku

import com.zendevia.gql.GqlMutation

internal class SkuFeedByIdMutation(
    private val feedId: Int,
    private val query: SkuRemoteQuery,
    private val feedExtId: String
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.union {
            field("Feed", feedByIdField(feedId, query, feedExtId))
            fragment("FeedNotFoundError", query.pageInfoFragment)
        }
    }
}
