/*
 * Same selection as ConnectionPageFields: pageInfo takes the remote's feedFragment and edges takes
 * its edgesFragment, each as a named fragment.
 */
package com.zendevia.feed.internal.remote.dynamiccontent

import com.zendevia.gql.GqlField

internal class ConnectionPageFieldsV2(val feedQuery: DynamicContentFeedRemote) : Function1<GqlField, Unit> {
    override fun invoke(feedItemConnection: GqlField) {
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
