/*
 * Builds the union selection for a channel's product feed. Feed selects its id and a paged
 * itemsConnection. ChannelNotFoundError and Error get their own selections, so either error result
 * can still be parsed.
 */
package com.zendevia.feed.internal.remote.sku

import com.zendevia.gql.mutation
import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

internal class SkuFeedMutation(val first: Int, query: SkuRemoteQuery) {

    val fragment: GqlMutation.() -> Unit = {
        union {
            field("Feed") {
                field("id")
                // Passes the constructor value as the Int argument first, so first = 10 renders
                // itemsConnection with first set to 10.
                mutation(
                    name = "itemsConnection",
                    params = gqlParamOf(
                        GqlParameterType.Int("first", first)
                    )
                ) {
                    fragment("pageInfo", query.feedFragment)
                    fragment("edges", query.edgesFragment)
                }
            }

            // Reuses the shared channelNotFoundError selection rather than a fragment from this
            // query.
            field("ChannelNotFoundError", channelNotFoundError)
            fragment("Error", query.pageInfoFragment)
        }
    }
}
