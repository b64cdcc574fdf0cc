/*
 * Feeds discovery content from the remote GraphQL source. It holds no ids of its own and passes
 * every dependency to RemoteFeedSource. The first page comes from a createDiscoverFeed mutation
 * built inline. Later pages come from DiscoveryCursorQuery, which receives this instance so that
 * it can use the same fragments.
 */
package com.zendevia.feed.internal.remote.discovery

import com.zendevia.authentication.Authenticator
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.remote.RemoteFeedSource
import com.zendevia.gql.GqlParameterType
import com.zendevia.gql.gqlMutation
import com.zendevia.gql.gqlParamOf
import com.zendevia.gql.gqlQuery
import com.zendevia.network.http.HttpClient
import com.zendevia.viewoptions.LogoConfig

internal class DiscoveryQuery(
    httpClient: HttpClient,
    authenticator: Authenticator,
    logger: FeedLogger,
    shareBaseUrl: String,
    feedResource: FeedResource.Discovery,
    networkMonitor: NetworkMonitor,
    logoConfig: LogoConfig
) : RemoteFeedSource(httpClient, authenticator, logger, shareBaseUrl, feedResource, networkMonitor, logoConfig) {

    override fun buildQuery(pageSize: Int): String {
        return gqlMutation {
            // The result is a union: either a Feed with its id and first page, or an Error
            // described by pageInfoFragment.
            mutation("createDiscoverFeed") {
                union {
                    field("Feed") {
                        field("id")

                        // pageSize becomes the Int argument first, so a pageSize of 10 asks for
                        // the first 10 items.
                        mutation("itemsConnection", gqlParamOf(GqlParameterType.Int("first", pageSize))) {
                            fragment("pageInfo", feedFragment)
                            fragment("edges", edgesFragment)
                        }
                    }
                    // Unlike the channel-video union, this one has no separate not-found case, so
                    // every Error type selects pageInfoFragment.
                    fragment("Error", pageInfoFragment)
                }
            }
        }.makeQueryString()
    }

    /**
     * Passes the cursor, the page size, feedId and this instance to DiscoveryCursorQuery, then
     * renders the result to a string.
     */
    override fun buildQueryWithCursor(pageSize: Int, cursor: String, feedId: String) =
        gqlQuery(DiscoveryCursorQuery(cursor, this, pageSize, feedId)).makeQueryString()
}
