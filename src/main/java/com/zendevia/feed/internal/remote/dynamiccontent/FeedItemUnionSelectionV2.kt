/*
 * Builds a union selection on a GqlMutation: the connection type gets nested page fields from
 * ConnectionPageFieldsV2, and three error types get the fragment held by the
 * DynamicContentFeedRemote. Since it implements Function1, an instance can be passed wherever a
 * (GqlMutation) -> Unit is expected.
 */
package com.zendevia.feed.internal.remote.dynamiccontent

import com.zendevia.gql.field
import com.zendevia.gql.GqlMutation

internal class FeedItemUnionSelectionV2(val feedQuery: DynamicContentFeedRemote) : Function1<GqlMutation, Unit> {
    /**
     * Mirrors FeedItemUnionSelection but nests ConnectionPageFieldsV2; the three error branches
     * share pageInfoFragment, so one edit reaches all.
     */
    override fun invoke(union: GqlMutation) {
        // ConnectionPageFieldsV2 is built from the same feedQuery, so the connection's nested
        // selection and the error fragments come from one source.
        union.field(
            name = "DynamicContentFeedItemConnection",
            selection = ConnectionPageFieldsV2(feedQuery),
        )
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
