package com.zendevia.common.feed

/**
 * What a feed shows. Each kind carries the ids its query needs.
 */
sealed class FeedResource {
    /** The discovery feed across channels. */
    data object Discovery : FeedResource()

    data class Channel(val channelId: String) : FeedResource()

    data class Playlist(val channelId: String, val playlistId: String) : FeedResource()

    /** A channel feed whose content the server picks from [parameters]. */
    data class DynamicContent(val channelId: String, val parameters: Map<*, *>) : FeedResource()

    /** The feed behind a share link. */
    data class ShareUrl(val url: String) : FeedResource()

    data class ChannelHashtag(val channelId: String, val hashtagFilterExpression: String) : FeedResource()

    /** The channel's videos that show the products with these external ids. */
    data class Sku(val channelId: String, val productIds: List<String>) : FeedResource()

    data class ChannelVideo(val channelId: String, val videoIds: List<String>) : FeedResource()

    /** One video or livestream. */
    data class SingleContent(val contentId: String) : FeedResource()

    /** The video ads that a VAST document describes. */
    data class VideoADs(val channelId: String, val vastXml: String) : FeedResource()

    data class PlaylistGroup(val playlistGroupId: String) : FeedResource()
}
