/*
 * Carries one successful feed page as a FeedMarker: feed id, next cursor, raw nodes, resource and
 * variant, with source playlist lists defaulting to empty.
 */
package com.zendevia.feed.internal

import com.zendevia.feed.internal.remote.model.NodeRemoteModel
import com.zendevia.common.feed.FeedResource

data class FeedSuccess(
    val feedId: String,
    val nextCursor: String?,
    val nodes: List<NodeRemoteModel>,
    val feedResource: FeedResource,
    val variant: String,
    val sourcePlaylistIds: List<String> = emptyList(),
    val sourcePlaylistNames: List<String> = emptyList()
) : FeedMarker {
    /**
     * Overridden so the output reads "Success(...)" instead of the data-class default
     * "FeedSuccess(...)".
     */
    override fun toString(): String =
        "Success(feedId=$feedId, nextCursor=$nextCursor, nodes=$nodes, feedResource=$feedResource, " +
            "variant=$variant, sourcePlaylistIds=$sourcePlaylistIds, sourcePlaylistNames=$sourcePlaylistNames)"
}
