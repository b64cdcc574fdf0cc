/*
 * Builds the query strings for a channel's feed on top of RemoteFeedSource, which receives every
 * constructor collaborator except channelId. The opening page comes from a mutation built by
 * ChannelRootSelection. Later pages come from a query built by ChannelFeedSelection with both
 * cursors. Each selection is handed this request so it can read the request's fragments.
 */
package com.zendevia.feed.internal.remote.channel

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
 * Queries for the channel feed.
 */
internal class ChannelFeedRequest(
    val channelId: String,
    httpClient: HttpClient,
    authenticator: Authenticator,
    logger: FeedLogger,
    shareBaseUrl: String,
    feedResource: FeedResource.Channel,
    networkMonitor: NetworkMonitor,
    logoConfig: LogoConfig,
) : RemoteFeedSource(
    httpClient,
    authenticator,
    logger,
    shareBaseUrl,
    feedResource,
    networkMonitor,
    logoConfig
) {

    /**
     * Only the page size is supplied, so this request carries no cursor.
     */
    override fun buildQuery(pageSize: Int) = gqlMutation(ChannelRootSelection(pageSize, this)).makeQueryString()

    /**
     * ChannelFeedSelection takes cursor, request, pageSize and then nextCursor, an order unlike
     * this method's own, so any reordering must follow that constructor.
     */
    override fun buildQueryWithCursor(pageSize: Int, cursor: String, nextCursor: String): String =
        gqlQuery(
            ChannelFeedSelection(
                cursor,
                this,
                pageSize,
                nextCursor
            )
        ).makeQueryString()

}
