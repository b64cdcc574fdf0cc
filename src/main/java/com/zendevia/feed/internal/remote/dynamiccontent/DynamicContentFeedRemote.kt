/*
 * Remote feed source for one dynamic content channel. It keeps the channel id and parameters and
 * passes HTTP, authentication, logging, network and logo settings to RemoteFeedSource. It
 * overrides only how the GraphQL query text is built.
 */
package com.zendevia.feed.internal.remote.dynamiccontent

import com.zendevia.authentication.Authenticator
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.remote.RemoteFeedSource
import com.zendevia.gql.gqlQuery
import com.zendevia.network.http.HttpClient
import com.zendevia.viewoptions.LogoConfig

internal class DynamicContentFeedRemote(
    val channelId: String,
    val parameters: Map<*, *>,
    httpClient: HttpClient,
    authenticator: Authenticator,
    logger: FeedLogger,
    shareBaseUrl: String,
    feedResource: FeedResource.DynamicContent,
    networkMonitor: NetworkMonitor,
    logoConfig: LogoConfig
) :
    RemoteFeedSource(
        httpClient,
        authenticator,
        logger,
        shareBaseUrl,
        feedResource,
        networkMonitor,
        logoConfig,
    ) {
    /**
     * The first page renders a DynamicContentQuery, built from this remote and the page size, into
     * a query string.
     */
    override fun buildQuery(
        pageSize: Int
    ): String {
        return gqlQuery(
            DynamicContentQuery(this, pageSize)
        ).makeQueryString()
    }

    /**
     * Later pages render FeedApi, built from this remote, the page size and the pagination action.
     */
    override fun buildQueryWithCursor(
        pageSize: Int,
        cursor: String,
        paginationAction: String
    ): String {
        return gqlQuery(
            FeedApi(this, pageSize, paginationAction)
        ).makeQueryString()
    }
}
