package com.zendevia.feed.internal.remote.channel

import com.zendevia.gql.GqlMutation

/**
 * Selects a further page of the channel feed, or the feed-not-found error.
 */
internal class ChannelFeedMutationSelection(
    private val pageSize: Int,
    private val request: ChannelFeedRequest,
    private val cursor: String,
) : (GqlMutation) -> Unit {
    override fun invoke(root: GqlMutation) {
        root.union {
            // Cursor paging is handed to ChannelFeedFieldSelection with the same page size,
            // request and cursor.
            field("Feed", ChannelFeedFieldSelection(pageSize, request, cursor))
            fragment("FeedNotFoundError", request.pageInfoFragment)
        }
    }
}
