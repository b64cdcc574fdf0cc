package com.zendevia.common.livestream

/**
 * What a multi-host (Agora) player needs to join the stream's channel.
 */
data class MultihostLivestreamProviderPayload(
    val appId: String?,
    val channelName: String,
    val token: String?,
)
