/*
 * Adds the paging and edge fragments of a channel-video items connection to a GraphQL mutation
 * builder, taking both fragments from the owning ChannelVideoQuery.
 */
package com.zendevia.feed.internal.remote.channelvideo

import com.zendevia.gql.GqlMutation

internal class ChannelVideoEdgesSelection(
    private val query: ChannelVideoQuery,
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.apply {
            fragment("pageInfo", query.feedFragment)
            fragment("edges", query.edgesFragment)
        }
    }
}
