/*
 * Selection callback that adds pageInfo and edges fragments from a DynamicContentFeedRemote to a
 * connection field.
 */
package com.zendevia.feed.internal.remote.dynamiccontent

import com.zendevia.gql.GqlField

internal class ConnectionPageFields(
    val feedQuery: DynamicContentFeedRemote,
) : Function1<GqlField, Unit> {
    override fun invoke(feedItemConnection: GqlField) {
        // pageInfo reuses the remote's feedFragment, while pageInfoFragment goes to the error
        // types in FeedItemUnionSelection.
        feedItemConnection.fragment(
            name = "pageInfo",
            fragment = feedQuery.feedFragment,
        )
        feedItemConnection.fragment(
            name = "edges",
            fragment = feedQuery.edgesFragment,
        )
    }
}
