package com.zendevia.livestream

/**
 * Tells which livestream players the host app can create: single host (IVS) and multi host
 * (Agora).
 */
interface LivestreamPlayerFactory {
    val isSingleHostSupported: Boolean
    val isMultiHostSupported: Boolean
}
