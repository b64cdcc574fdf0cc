/*
 * Remote feed source for products on a channel, keyed by channelId and a list of product external
 * ids. The two builders render different GraphQL operations. A request without a cursor is built
 * from feedMutationBlock. A request with a cursor is built from feedQueryBlock and carries the
 * start cursor and uid.
 */
package com.zendevia.feed.internal.remote.sku

import com.zendevia.authentication.Authenticator
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.remote.RemoteFeedSource
import com.zendevia.gql.gqlMutation
import com.zendevia.gql.gqlQuery
import com.zendevia.network.http.HttpClient
import com.zendevia.viewoptions.LogoConfig

internal class SkuRemoteQuery(
    val channelId: String,
    val productExtIds: List<String>,
    httpClient: HttpClient,
    authenticator: Authenticator,
    logger: FeedLogger,
    shareBaseUrl: String,
    feedResource: FeedResource.Sku,
    networkMonitor: NetworkMonitor,
    logoConfig: LogoConfig,
) : RemoteFeedSource(httpClient, authenticator, logger, shareBaseUrl, feedResource, networkMonitor, logoConfig) {
    /**
     * Uses gqlMutation rather than gqlQuery, so the string it returns is a mutation operation
     * built from the page number.
     */
    override fun buildQuery(page: Int): String {
        return gqlMutation(feedMutationBlock(page = page, query = this))
            .makeQueryString()
    }

    /**
     * Passes the page argument through as pageSize, together with the cursor and uid.
     * makeQueryString turns the result into the request text.
     */
    override fun buildQueryWithCursor(page: Int, cursor: String, uid: String): String {
        return gqlQuery(feedQueryBlock(startCursor = cursor, query = this, pageSize = page, uid = uid))
            .makeQueryString()
    }
}
