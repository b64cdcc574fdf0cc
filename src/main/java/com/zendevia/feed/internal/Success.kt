/*
 * Carries one loaded feed page: its elements, next cursor or null, feed resource and variant, plus
 * source playlist ids and names that default to empty.
 */
package com.zendevia.feed.internal

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource

internal data class Success(
    val feedId: String,
    val nextCursor: String?,
    val nodes: List<FeedElement>,
    val feedResource: FeedResource,
    val variant: String,
    val sourcePlaylistIds: List<String> = emptyList(),
    val sourcePlaylistNames: List<String> = emptyList()
) : FeedMarker
