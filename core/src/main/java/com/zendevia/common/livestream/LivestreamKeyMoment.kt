package com.zendevia.common.livestream

import com.zendevia.common.product.Product

/**
 * A stretch of a livestream (offsets in seconds) that presents one product.
 */
data class LivestreamKeyMoment(
    val product: Product,
    val startOffset: Double,
    val endOffset: Double?,
    val title: String?,
)
