/*
 * Like FeedItemUnionMutation, but the union's selection is FeedItemUnionSelectionV2 over the given
 * remote.
 */
package com.zendevia.feed.internal.remote.dynamiccontent

import com.zendevia.gql.GqlMutation

internal class FeedItemUnionMutationV2(val feedQuery: DynamicContentFeedRemote) : Function1<GqlMutation, Unit> {
    override fun invoke(channelFeed: GqlMutation) {
        channelFeed.union(
            selection = FeedItemUnionSelectionV2(feedQuery),
        )
    }
}
