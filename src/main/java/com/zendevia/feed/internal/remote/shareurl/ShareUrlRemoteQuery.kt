/*
 * Supplies GraphQL text for a feed resolved from a share URL, as a RemoteFeedSource subclass. The
 * first page is built as a mutation through ShareUrlMutationBuilder, and later pages are built as
 * a query through ShareUrlQueryBuilder. Both paths serialise with makeQueryString.
 */
package com.zendevia.feed.internal.remote.shareurl

import com.zendevia.authentication.Authenticator
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.remote.RemoteFeedSource
import com.zendevia.gql.gqlMutation
import com.zendevia.gql.gqlQuery
import com.zendevia.network.http.HttpClient
import com.zendevia.viewoptions.LogoConfig

internal class ShareUrlRemoteQuery(
    internal val url: String,
    httpClient: HttpClient,
    authenticator: Authenticator,
    logger: FeedLogger,
    shareBaseUrl: String,
    feedResource: FeedResource.ShareUrl,
    networkMonitor: NetworkMonitor,
    logoConfig: LogoConfig
) : RemoteFeedSource(httpClient, authenticator, logger, shareBaseUrl, feedResource, networkMonitor, logoConfig) {

    /**
     * Unlike the playlist group source, this passes on both lastCursor and currentCursor, together
     * with pageSize.
     */
    override fun buildQueryWithCursor(pageSize: Int, lastCursor: String, currentCursor: String): String = gqlQuery(
        ShareUrlQueryBuilder(
            lastCursor,
            this,
            pageSize,
            currentCursor
        )
    ).makeQueryString()

    /**
     * The first request is a mutation rather than a query, so its operation type differs from that
     * of every later page request.
     */
    override fun buildQuery(pageSize: Int): String = gqlMutation(
        ShareUrlMutationBuilder(
            pageSize,
            this
        )
    ).makeQueryString()
}
