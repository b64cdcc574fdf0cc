/*
 * Livestream providers known to the remote model, nine in all.
 */
package com.zendevia.feed.internal.remote.model

internal enum class LivestreamProviderRemoteModel {
    IVS, AGORA, YOUTUBE, TWITCH, INSTAGRAM, FACEBOOK, TIKTOK, TWITTER, LINE
}
