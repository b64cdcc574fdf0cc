/*
 * Remote feed source for a feed of one element, identified by elementId. buildQuery ignores the
 * page number and renders the query from singleContentQueryBlock, passing this source. The cursor
 * and paging overrides issue no request, so this source yields no page beyond that one query.
 */
package com.zendevia.feed.internal.remote.singlecontent

import com.zendevia.authentication.Authenticator
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.remote.EndOfFeedResult
import com.zendevia.feed.internal.remote.RemoteFeedSource
import com.zendevia.gql.gqlQuery
import com.zendevia.network.http.HttpClient
import com.zendevia.viewoptions.LogoConfig

internal class SingleContentQuery(
    val elementId: String,
    httpClient: HttpClient,
    authenticator: Authenticator,
    logger: FeedLogger,
    shareBaseUrl: String,
    feedResource: FeedResource.SingleContent,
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
    override fun buildQuery(page: Int): String {
        return gqlQuery(singleContentQueryBlock(query = this))
            .makeQueryString()
    }

    override fun buildQueryWithCursor(page: Int, cursor: String, uid: String): String {
        // No additional pages available, because it's single
        return ""
    }

    /**
     * Returns EndOfFeedResult directly without any network call, so asking for a later page ends
     * the feed at once.
     */
    override suspend fun fetchNext(page: Int) = EndOfFeedResult
}
