/*
 * Adds a connection's pageInfo and edges selections to a GQL mutation, taking both fragments from
 * the given ShareUrlRemoteQuery.
 */
package com.zendevia.feed.internal.remote.shareurl

import com.zendevia.gql.GqlMutation

internal class ConnectionFieldsMutation(private val query: ShareUrlRemoteQuery) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.fragment("pageInfo", query.feedFragment)
        mutation.fragment("edges", query.edgesFragment)
    }
}
