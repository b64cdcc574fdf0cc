/*
 * Adds the paging and edge fragments of a discovery items connection to a GraphQL mutation
 * builder, taking both fragments from the owning DiscoveryQuery.
 */
package com.zendevia.feed.internal.remote.discovery

import com.zendevia.gql.GqlMutation

internal class DiscoveryEdgesSelection(
    private val query: DiscoveryQuery,
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.apply {
            fragment("pageInfo", query.feedFragment)
            fragment("edges", query.edgesFragment)
        }
    }
}
