/*
 * Union selection for the channel feed. The success member DynamicContentFeedItemConnection gets a
 * full field selection through ConnectionPageFields, and each error member gets the remote's
 * pageInfoFragment.
 */
package com.zendevia.feed.internal.remote.dynamiccontent

import com.zendevia.gql.field
import com.zendevia.gql.GqlMutation

internal class FeedItemUnionSelection(
    val feedQuery: DynamicContentFeedRemote,
) : Function1<GqlMutation, Unit> {
    override fun invoke(union: GqlMutation) {
        union.field(
            name = "DynamicContentFeedItemConnection",
            selection = ConnectionPageFields(feedQuery),
        )
        // The three error types share one fragment, pageInfoFragment, rather than each having a
        // selection of its own.
        union.fragment(
            name = "ChannelNotFoundError",
            fragment = feedQuery.pageInfoFragment,
        )
        union.fragment(
            name = "DynamicContentBadValueError",
            fragment = feedQuery.pageInfoFragment,
        )
        union.fragment(
            name = "DynamicContentBadConfigError",
            fragment = feedQuery.pageInfoFragment,
        )
    }
}
