/*
 * Describes a union result for a GraphQL mutation builder. The result is either a Feed with its id
 * and the first pageSize items, a ChannelNotFoundError, or a generic Error read through
 * pageInfoFragment.
 */
package com.zendevia.feed.internal.remote.channelvideo

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

internal class ChannelVideoUnion(
    private val pageSize: Int,
    private val query: ChannelVideoQuery
) : (GqlMutation) -> Unit {
    override fun invoke(mutation: GqlMutation) {
        mutation.apply {
            union {
                field("Feed") {
                    field("id")
                    // The page size is sent as the Int argument first, so a pageSize of 20
                    // requests the first 20 items.
                    mutation("itemsConnection", gqlParamOf(GqlParameterType.Int("first", pageSize))) {
                        fragment("pageInfo", query.feedFragment)
                        fragment("edges", query.edgesFragment)
                    }
                }
                // The channel-specific error has its own field selection, while any other Error
                // falls through to pageInfoFragment.
                field("ChannelNotFoundError", ChannelNotFoundErrorField())
                fragment("Error", query.pageInfoFragment)
            }
        }
    }
}
