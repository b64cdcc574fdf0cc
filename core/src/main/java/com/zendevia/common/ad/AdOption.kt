package com.zendevia.common.ad

/**
 * Ad settings of a feed. A null timeout leaves the ads fetch its default time.
 */
data class AdOption(
    val adsFetchTimeoutInSeconds: Int? = null,
)
