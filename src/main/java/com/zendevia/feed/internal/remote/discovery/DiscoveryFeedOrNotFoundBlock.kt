/*
 * Builds a union selection whose Feed case is filled by DiscoveryFeedField with the page size, the
 * query and feedId, and whose FeedNotFoundError case selects pageInfoFragment.
 */
package com.zendevia.feed.internal.remote.discovery

import com.zendevia.gql.GqlMutation

internal class DiscoveryFeedOrNotFoundBlock(
    private val pageSize: Int,
    private val query: DiscoveryQuery,
    private val feedId: String,
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.union {
            field("Feed", DiscoveryFeedField(pageSize, query, feedId))
            fragment("FeedNotFoundError", query.pageInfoFragment)
        }
    }
}
