/*
 * Fills a mutation root with a union. A found Feed yields its id and the first pageSize items with
 * page info and edges. ChannelNotFoundError gets a dedicated selection, and any other Error gets
 * only the request's pageInfoFragment.
 */
package com.zendevia.feed.internal.remote.channelhashtags

import com.zendevia.gql.GqlMutation
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf

/**
 * Selects the first page of the hashtag feed, or the channel-not-found error.
 */
internal class HashtagMutationSelection(
    private val pageSize: Int,
    private val request: HashtagFeedRequest,
) : (GqlMutation) -> Unit {
    override fun invoke(root: GqlMutation) {
        root.union {
            field("Feed") {
                field("id")
                // No cursor is sent, so the connection starts from the beginning of the feed.
                mutation("itemsConnection", gqlParamOf(GqlParameterType.Int("first", pageSize))) {
                    fragment("pageInfo", request.feedFragment)
                    fragment("edges", request.edgesFragment)
                }
            }
            field("ChannelNotFoundError", HashtagNotFoundErrorSelection)
            fragment("Error", request.pageInfoFragment)
        }
    }
}
