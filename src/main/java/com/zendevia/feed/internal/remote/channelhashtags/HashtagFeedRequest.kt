/*
 * Builds the query strings for a hashtag-filtered channel feed, passing every collaborator to
 * RemoteFeedSource by name. The opening page is a mutation built by HashtagRootSelection. Later
 * pages are a query built by HashtagFeedSelection. Both selections receive this request, which
 * exposes channelId, hashtagFilterExpression and its fragments to them.
 */
package com.zendevia.feed.internal.remote.channelhashtags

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
 * Only channelId and hashtagFilterExpression are kept as public properties, and the remaining
 * arguments go straight to the base class.
 */
internal class HashtagFeedRequest(
    val channelId: String,
    val hashtagFilterExpression: String,
    httpClient: HttpClient,
    authenticator: Authenticator,
    logger: FeedLogger,
    shareBaseUrl: String,
    feedResource: FeedResource.ChannelHashtag,
    networkMonitor: NetworkMonitor,
    logoConfig: LogoConfig,
) : RemoteFeedSource(
    httpClient = httpClient,
    authenticator = authenticator,
    logger = logger,
    shareBaseUrl = shareBaseUrl,
    feedResource = feedResource,
    networkMonitor = networkMonitor,
    logoConfig = logoConfig
) {
    override fun buildQuery(pageSize: Int): String {
        return gqlMutation(HashtagRootSelection(pageSize, this)).makeQueryString()
    }

    /**
     * The two cursors keep their relative order, but pageSize moves to third place, the position
     * the HashtagFeedSelection constructor takes it in.
     */
    override fun buildQueryWithCursor(pageSize: Int, cursor: String, nextCursor: String): String =
        gqlQuery(
            HashtagFeedSelection(
                cursor,
                this,
                pageSize,
                nextCursor
            )
        ).makeQueryString()
}
