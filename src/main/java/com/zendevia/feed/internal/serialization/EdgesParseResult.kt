/*
 * Holds parsed remote nodes together with a variant string.
 */
package com.zendevia.feed.internal.serialization

import com.zendevia.feed.internal.remote.model.NodeRemoteModel

internal data class EdgesParseResult(
    val nodes: List<NodeRemoteModel>,
    val variant: String
)
