/*
 * Builds the union selection for a share URL request on a GQL mutation. It has a Feed branch
 * holding the feed's id and its first page of items, plus three error branches.
 */
package com.zendevia.feed.internal.remote.shareurl

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

internal class ShareUrlUnionMutation(private val pageSize: Int, private val query: ShareUrlRemoteQuery) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.union {
            field("Feed") {
                field("id")
                mutation(
                    "itemsConnection",
                    gqlParamOf(GqlParameterType.Int("first", pageSize))
                ) {
                    // Uses the same pairing as ConnectionFieldsMutation, with pageInfo taking
                    // feedFragment and edges taking edgesFragment.
                    fragment("pageInfo", query.feedFragment)
                    fragment("edges", query.edgesFragment)
                }
            }
            // Each of the three error types selects the same pageInfoFragment.
            fragment("Error", query.pageInfoFragment)
            fragment("InvalidUrlFormatError", query.pageInfoFragment)
            fragment("VideoNotFoundError", query.pageInfoFragment)
        }
    }
}
