package com.zendevia.feed.internal

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource

data class FeedSuccess(
    val feedId: String,
    val nextCursor: String?,
    val nodes: List<FeedElement>,
    val feedResource: FeedResource,
    val variant: String,
    val sourcePlaylistIds: List<String> = emptyList(),
    val sourcePlaylistNames: List<String> = emptyList()
) : FeedQuery {
    /**
     * Prints as "Success(...)", not "FeedSuccess(...)". Nodes are listed in full, so the output
     * grows with page size.
     */
    override fun toString(): String =
        "Success(feedId=$feedId, nextCursor=$nextCursor, nodes=$nodes, feedResource=$feedResource, " +
            "variant=$variant, sourcePlaylistIds=$sourcePlaylistIds, sourcePlaylistNames=$sourcePlaylistNames)"
}
