/*
 * Feeds a channel's videos from the remote GraphQL source. It keeps channelId and channelVideoIds
 * where the selection builders can read them, and hands all other dependencies to
 * RemoteFeedSource. The first page is rendered as a mutation from ChannelVideoMutation. Later
 * pages are rendered as a query from ChannelVideoCursorQuery, using the cursor and feed id.
 */
package com.zendevia.feed.internal.remote.channelvideo

import com.zendevia.authentication.Authenticator
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.remote.RemoteFeedSource
import com.zendevia.gql.gqlMutation
import com.zendevia.gql.gqlQuery
import com.zendevia.network.http.HttpClient
import com.zendevia.viewoptions.LogoConfig

internal class ChannelVideoQuery(
    val channelId: String,
    val channelVideoIds: List<String>,
    httpClient: HttpClient,
    authenticator: Authenticator,
    logger: FeedLogger,
    shareBaseUrl: String,
    feedResource: FeedResource.ChannelVideo,
    networkMonitor: NetworkMonitor,
    logoConfig: LogoConfig
) : RemoteFeedSource(httpClient, authenticator, logger, shareBaseUrl, feedResource, networkMonitor, logoConfig) {
    /**
     * The builder receives this instance, so the fragments and ids in the query come from this
     * source.
     */
    override fun buildQuery(pageSize: Int): String = gqlMutation(ChannelVideoMutation(pageSize, this)).makeQueryString()

    /**
     * The cursor and feedId are passed through unchanged, and the result is rendered to a string.
     */
    override fun buildQueryWithCursor(pageSize: Int, cursor: String, feedId: String) = gqlQuery(ChannelVideoCursorQuery(cursor, this, pageSize, feedId)).makeQueryString()
}
