package com.zendevia.feed.internal.remote

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.internal.remote.model.NodeRemoteModel

/** What a [FeedApi] call gives back. */
sealed interface RemoteFeedResponse

/**
 * One page. The nodes still need mapping, while [feedElements] holds elements that are already
 * mapped (the VAST video ads). primaryKeys and secondaryKeys are the source playlist ids and names,
 * index-aligned with the nodes.
 */
internal data class PageResult(
    val nodes: List<NodeRemoteModel>,
    val nextCursor: String? = null,
    val feedSource: FeedResource,
    val feedKey: String,
    val feedElements: List<FeedElement> = emptyList(),
    val sourceOverride: String? = null,
    val primaryKeys: List<String> = emptyList(),
    val secondaryKeys: List<String> = emptyList(),
) : RemoteFeedResponse

internal typealias RemoteFeedPage = PageResult

/** No further page. */
internal object EndOfFeedResult : RemoteFeedResponse

/** The feed was not found. */
internal object RemoteFeedNotFound : RemoteFeedResponse

internal object NetworkUnavailable : RemoteFeedResponse

