/*
 * Builds a union selection whose Feed case is filled by ChannelVideoFeedField with the page size,
 * the query and feedId, and whose FeedNotFoundError case selects the query's pageInfoFragment.
 */
package com.zendevia.feed.internal.remote.channelvideo

import com.zendevia.gql.GqlMutation

internal class ChannelVideoFeedOrNotFoundBlock(
    private val pageSize: Int,
    private val query: ChannelVideoQuery,
    private val feedId: String,
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.union {
            field("Feed", ChannelVideoFeedField(pageSize, query, feedId))
            fragment("FeedNotFoundError", query.pageInfoFragment)
        }
    }
}
