package com.zendevia.common.livestream

/**
 * Who streams a livestream, and for a multi-host stream the payload its player joins with.
 */
data class LivestreamProviderInfo(
    val provider: LivestreamProvider,
    val payload: MultihostLivestreamProviderPayload?,
) {
    /** The provider, under the name the feed repository reads. */
    val name: LivestreamProvider
        get() = provider
}
