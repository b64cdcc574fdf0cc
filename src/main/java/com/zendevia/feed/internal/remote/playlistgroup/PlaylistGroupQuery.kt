/*
 * Builds GraphQL query strings for paging through a playlist group's items, as a RemoteFeedSource
 * subclass. Both overrides funnel into buildQuery(endCursor, pageSize), which gives a
 * PlaylistGroupQueryBuilder the video and livestream fragments and the paging parameters, then
 * serialises the result with makeQueryString. The first page carries no cursor, and later pages
 * pass currentCursor as "after".
 */
package com.zendevia.feed.internal.remote.playlistgroup

import com.zendevia.authentication.Authenticator
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.remote.RemoteFeedSource
import com.zendevia.feed.internal.remote.model.LivestreamRemoteModel
import com.zendevia.feed.internal.remote.model.VideoRemoteModel
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlParamOf
import com.zendevia.gql.gqlQuery
import com.zendevia.network.http.HttpClient
import com.zendevia.viewoptions.LogoConfig

internal class PlaylistGroupQuery(
    val playlistGroupId: String,
    httpClient: HttpClient,
    authenticator: Authenticator,
    logger: FeedLogger,
    shareBaseUrl: String,
    feedResource: FeedResource.PlaylistGroup,
    networkMonitor: NetworkMonitor,
    logoConfig: LogoConfig
) : RemoteFeedSource(httpClient, authenticator, logger, shareBaseUrl, feedResource, networkMonitor, logoConfig) {

    /**
     * For the first page the cursor is null, so only "first" is sent.
     */
    override fun buildQuery(pageSize: Int): String = buildQuery(null, pageSize)

    /**
     * lastCursor is ignored here, and only currentCursor becomes the "after" value: with pageSize
     * 20 and currentCursor "c2", the parameters are first=20 and after="c2".
     */
    override fun buildQueryWithCursor(pageSize: Int, lastCursor: String, currentCursor: String): String = buildQuery(currentCursor, pageSize)

    // The "after" cursor is only sent when one is known.
    fun buildQuery(endCursor: String?, pageSize: Int): String = gqlQuery(
        PlaylistGroupQueryBuilder(
            this,
            VideoRemoteModel.gqlFragment(logoConfig, shareBaseUrl),
            LivestreamRemoteModel.gqlFragment(logoConfig, shareBaseUrl),
            if (endCursor != null) {
                gqlParamOf(
                    GqlParameterType.Int("first", pageSize),
                    GqlParameterType.String("after", endCursor)
                )
            } else {
                gqlParamOf(
                    GqlParameterType.Int("first", pageSize)
                )
            }
        )
    ).makeQueryString()
}
