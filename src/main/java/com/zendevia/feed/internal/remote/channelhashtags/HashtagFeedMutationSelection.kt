package com.zendevia.feed.internal.remote.channelhashtags

import com.zendevia.gql.GqlMutation

/**
 * Selects a further page of the hashtag feed, or the feed-not-found error.
 */
internal class HashtagFeedMutationSelection(
    private val pageSize: Int,
    private val request: HashtagFeedRequest,
    private val cursor: String,
) : (GqlMutation) -> Unit {
    override fun invoke(root: GqlMutation) {
        root.union {
            // Cursor paging is handed to HashtagFeedFieldSelection with the same page size,
            // request and cursor.
            field("Feed", HashtagFeedFieldSelection(pageSize, request, cursor))
            fragment("FeedNotFoundError", request.pageInfoFragment)
        }
    }
}
