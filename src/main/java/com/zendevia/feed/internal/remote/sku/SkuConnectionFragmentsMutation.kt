/*
 * Function object that, when invoked on a GqlMutation, adds the query's pageInfo and edges
 * fragments in that order.
 */
package com.zendevia.feed.internal.remote.sku

import com.zendevia.gql.GqlMutation

internal class SkuConnectionFragmentsMutation(query: SkuRemoteQuery) : (GqlMutation) -> Unit {
    private val query = query

    override fun invoke(mutation: GqlMutation) {
        mutation.fragment("pageInfo", query.feedFragment)
        mutation.fragment("edges", query.edgesFragment)
    }
}
