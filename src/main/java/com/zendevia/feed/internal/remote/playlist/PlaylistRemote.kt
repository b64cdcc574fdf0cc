/*
 * Supplies playlist-specific request text to the shared remote feed source. The first page is
 * built as a GraphQL mutation document and later pages as a query document that carries cursors.
 * The instance passes itself into both builders, so the nested selections read their fragments
 * from this object. The HTTP client, authenticator, logger and other dependencies are only
 * forwarded to the base class.
 */
package com.zendevia.feed.internal.remote.playlist

import com.zendevia.authentication.Authenticator
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.remote.RemoteFeedSource
import com.zendevia.gql.gqlMutation
import com.zendevia.gql.gqlQuery
import com.zendevia.network.http.HttpClient
import com.zendevia.viewoptions.LogoConfig

/**
 * channelId and playlistId are public vals, so any builder holding this remote can read them.
 */
internal class PlaylistRemote(
    val channelId: String,
    val playlistId: String,
    httpClient: HttpClient,
    authenticator: Authenticator,
    logger: FeedLogger,
    shareBaseUrl: String,
    feedResource: FeedResource.Playlist,
    networkMonitor: NetworkMonitor,
    logoConfig: LogoConfig
) : RemoteFeedSource(
    httpClient = httpClient,
    authenticator = authenticator,
    logger = logger,
    shareBaseUrl = shareBaseUrl,
    feedResource = feedResource,
    networkMonitor = networkMonitor,
    logoConfig = logoConfig
) {
    /**
     * The first page is built from count alone; no cursor enters this request.
     */
    override fun buildQuery(count: Int): String {
        return gqlMutation(
            PlaylistFeedMutation(count, this)
        ).makeQueryString()
    }

    /**
     * Both cursor and nextCursor go to PlaylistCursorQuery, whose argument order is cursor,
     * remote, count, nextCursor rather than the order of this method's parameters.
     */
    override fun buildQueryWithCursor(
        count: Int,
        cursor: String,
        nextCursor: String
    ): String {
        return gqlQuery(
            PlaylistCursorQuery(
                cursor,
                this,
                count,
                nextCursor
            )
        ).makeQueryString()
    }
}
