/*
 * The services that can stream a livestream, plus an UNKNOWN entry.
 */
package com.zendevia.common.livestream

enum class LivestreamProvider {
    IVS,
    AGORA,
    YOUTUBE,
    TWITCH,
    INSTAGRAM,
    FACEBOOK,
    TIKTOK,
    TWITTER,
    LINE,
    UNKNOWN,
}
