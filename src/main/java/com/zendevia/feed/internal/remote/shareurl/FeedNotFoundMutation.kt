/*
 * Builds a union selection on a GQL mutation. Its Feed branch is filled in by a FeedFieldBuilder
 * made from the page size, query and url, and its FeedNotFoundError branch selects the query's
 * pageInfoFragment.
 */
package com.zendevia.feed.internal.remote.shareurl

import com.zendevia.gql.GqlMutation

internal class FeedNotFoundMutation(private val pageSize: Int, private val query: ShareUrlRemoteQuery, private val url: String) :
    (GqlMutation) -> Unit {

    override fun invoke(mutation: GqlMutation) {
        mutation.union {
            field(
                "Feed",
                FeedFieldBuilder(
                    pageSize,
                    query,
                    url
                )
            )
            fragment("FeedNotFoundError", query.pageInfoFragment)
        }
    }
}
