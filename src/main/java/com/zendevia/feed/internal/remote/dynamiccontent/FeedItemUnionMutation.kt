/*
 * Mutation callback that adds a union to the channel feed, with FeedItemUnionSelection over the
 * same remote as its selection.
 */
package com.zendevia.feed.internal.remote.dynamiccontent

import com.zendevia.gql.GqlMutation

internal class FeedItemUnionMutation(
    val feedQuery: DynamicContentFeedRemote,
) : Function1<GqlMutation, Unit> {
    override fun invoke(channelFeed: GqlMutation) {
        channelFeed.union(
            selection = FeedItemUnionSelection(feedQuery),
        )
    }
}
