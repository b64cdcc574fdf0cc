/*
 * Fetches feed pages from a GraphQL endpoint. A subclass supplies the query text, and each request
 * gets a refreshed auth token, is POSTed uncached to /fireworql, and has its body parsed into a
 * RemoteFeedResponse. There are two request paths: fetchPage uses requestFeed and returns
 * PageResult, while fetchFirstPage uses executeQuery and returns RemoteFeedPage. Both map
 * not-found, empty, parse-error and thrown-exception cases to the same result types. Every
 * successful parse stores two cursors in shared mutable fields, and fetchNext reads them, so it
 * can only continue a feed after one of the fetch calls has succeeded.
 */
package com.zendevia.feed.internal.remote

import com.zendevia.authentication.Authenticator
import com.zendevia.authentication.TokenOutcome
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.FeedNotFound
import com.zendevia.feed.internal.EmptyFeed
import com.zendevia.feed.internal.ParseError
import com.zendevia.feed.internal.FeedSuccess
import com.zendevia.feed.internal.serialization.FeedResponseParser
import com.zendevia.feed.internal.remote.model.LivestreamRemoteModel
import com.zendevia.feed.internal.remote.model.VideoRemoteModel
import com.zendevia.gql.gqlFragment
import com.zendevia.logger.LogTarget
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import com.zendevia.viewoptions.LogoConfig

internal abstract class RemoteFeedSource(
    private val httpClient: HttpClient,
    private val authenticator: Authenticator,
    private val logger: FeedLogger,
    internal val shareBaseUrl: String,
    private val feedResource: FeedResource,
    private val networkMonitor: NetworkMonitor,
    internal val logoConfig: LogoConfig,
) : FeedApi {

    /**
     * Holds the feedId of the latest successful parse, not a page cursor. fetchNext passes it on
     * as nextCursor through orEmpty while it is still null.
     */
    private var nextCursor: String? = null

    // Cursor of the next page; null when no further page can be requested
    private var pageCursor: String? = null

    /**
     * Page-info selection built once when the instance is constructed, ready to embed in the query
     * text.
     */
    internal val feedFragment = gqlFragment {
        field("startCursor")
        field("endCursor")
        field("hasPreviousPage")
        field("hasNextPage")
    }

    /**
     * Edge selection whose node is a union of Video and LiveStream. Each branch takes its fields
     * from that model's own fragment, built with logoConfig and shareBaseUrl, so these constructor
     * values shape every query that embeds it.
     */
    internal val edgesFragment = gqlFragment {
        field("cursor")
        field("variant")
        field("node") {
            union {
                fragment("Video", VideoRemoteModel.gqlFragment(logoConfig, shareBaseUrl))
                fragment("LiveStream", LivestreamRemoteModel.gqlFragment(logoConfig, shareBaseUrl))
            }
        }
    }

    internal val pageInfoFragment = gqlFragment { }

    /**
     * Builds the query for a first request. fetchPage passes its page here, and fetchFirstPage
     * passes its itemCount.
     */
    abstract fun buildQuery(page: Int): String
    /**
     * fetchNext calls this only when pageCursor is non-null; an unknown nextCursor comes as "".
     */
    abstract fun buildQueryWithCursor(
        page: Int,
        nextCursor: String,
        pageCursor: String
    ): String

    /**
     * Checks connectivity before asking for a token, so when offline it returns NetworkUnavailable
     * with no token refresh and no HTTP call. Otherwise it goes through requestFeed, whose success
     * value is a PageResult.
     */
    final override suspend fun fetchPage(page: Int): RemoteFeedResponse {
        val query = buildQuery(page)
        return if (networkMonitor.isNetworkAvailable()) {
            requestFeed(query)
        } else {
            NetworkUnavailable
        }
    }

    /**
     * Unlike fetchPage, this skips the network check. For example, if the last success had feedId
     * "f1" and nextCursor "p2", the query is built with ("f1", "p2"). If that success had a null
     * nextCursor, this returns EndOfFeedResult and sends no request.
     */
    override suspend fun fetchNext(page: Int): RemoteFeedResponse {
        val pageCursor = pageCursor ?: return EndOfFeedResult
        val query = buildQueryWithCursor(page, nextCursor.orEmpty(), pageCursor)
        return requestFeed(query)
    }

    /**
     * Same network guard as fetchPage, but routed through executeQuery, so a success arrives as
     * RemoteFeedPage rather than PageResult.
     */
    suspend fun fetchFirstPage(itemCount: Int): RemoteFeedResponse {
        val query = buildQuery(itemCount)
        return if (networkMonitor.isNetworkAvailable()) executeQuery(query) else NetworkUnavailable
    }

    /**
     * Follows the same order as requestFeed (token, then POST, then parse) and also updates both
     * cursors on success, but it logs less.
     */
    suspend fun executeQuery(query: String): RemoteFeedResponse {
        // A token failure ends here as FailureResult, and no HTTP request is sent.
        val token = when (val outcome = authenticator.getRefreshedTokenWithDetails()) {
            is TokenOutcome.Success -> outcome.token
            is TokenOutcome.Failure -> return FailureResult(IllegalStateException(outcome.message))
        }
        // The content type matches the body, which is the raw query string.
        val headers = token.buildHeaders(mapOf("Content-Type" to "application/graphql"))
        val postFeedRequest = HttpRequest.Builder("/fireworql")
            .headers(headers)
            .body(query)
            .useCache(false)
            .method(HttpRequest.Method.POST)
            .build()

        // A transport error keeps its original exception; only a Success body reaches the parser.
        return when (val requestState = httpClient.execute(request = postFeedRequest)) {
            is RequestState.Error -> FailureResult(requestState.e)
            is RequestState.Success -> {
                try {
                    // FeedNotFound and EmptyFeed are matched by equality with their INSTANCE
                    // values, while FeedSuccess and ParseError are matched by type.
                    when (val parsed = FeedResponseParser.parse(requestState.value, feedResource)) {
                        is FeedSuccess -> {
                            // The cursors change only on success. Every other outcome leaves the
                            // previous values in place, so a later fetchNext resumes from the last
                            // successful page.
                            nextCursor = parsed.feedId
                            pageCursor = parsed.nextCursor
                            RemoteFeedPage(
                                parsed.nodes,
                                parsed.nextCursor,
                                parsed.feedResource,
                                parsed.variant,
                                primaryKeys = parsed.sourcePlaylistIds,
                                secondaryKeys = parsed.sourcePlaylistNames
                            )
                        }

                        // Feed not found is reported as RemoteFeedNotFound, kept apart from the
                        // end-of-feed EndOfFeedResult.
                        FeedNotFound.INSTANCE -> {
                            logger.i("Error fetching result: Feed not found")
                            RemoteFeedNotFound
                        }

                        EmptyFeed.INSTANCE -> {
                            logger.i("End Of Feed Results")
                            EndOfFeedResult
                        }

                        is ParseError -> {
                            logger.e("Error fetching result: ${parsed.message}")
                            // The parser's message is kept in the returned exception, whereas
                            // requestFeed returns a fixed text.
                            FailureResult(IllegalStateException(parsed.message))
                        }

                        else -> FailureResult(IllegalStateException("Feed result was not success"))
                    }
                } catch (e: Exception) {
                    // An exception thrown while parsing or while building the page becomes a
                    // FailureResult instead of reaching the caller.
                    logger.e("Error fetching remote service ,message = ${e.message} - stacktrace = ${e.stackTraceToString()}")
                    FailureResult(e)
                }
            }
        }
    }

    /**
     * Used by fetchPage. Unlike executeQuery, it logs the node count and token failures, and it
     * tags several log lines with LogTarget.REMOTE.
     */
    private suspend fun requestFeed(query: String): RemoteFeedResponse {
        val tokenRes = authenticator.getRefreshedTokenWithDetails()
        when (tokenRes) {
            is TokenOutcome.Success -> {
                val headers = tokenRes.token.buildHeaders(
                    mapOf("Content-Type" to "application/graphql")
                )

                val request = HttpRequest.Builder("/fireworql")
                    .headers(headers)
                    .body(query)
                    .useCache(false)
                    .method(HttpRequest.Method.POST)
                    .build()

                val httpResponse = httpClient.execute(request)
                return when (httpResponse) {
                    is RequestState.Error -> {
                        FailureResult(httpResponse.e)
                    }

                    is RequestState.Success -> {
                        try {
                            val gqlResult = FeedResponseParser.parse(httpResponse.value, feedResource)

                            when (gqlResult) {
                                is FeedSuccess -> {
                                    logger.v(
                                        "Response received - nodes list size: ${gqlResult.nodes.size}",
                                        LogTarget.REMOTE
                                    )

                                    // Same cursor update as in executeQuery, so whichever path
                                    // succeeded last decides where fetchNext continues.
                                    this@RemoteFeedSource.nextCursor = gqlResult.feedId
                                    this@RemoteFeedSource.pageCursor = gqlResult.nextCursor

                                    // sourceOverride is always null on this path.
                                    PageResult(
                                        nodes = gqlResult.nodes,
                                        nextCursor = gqlResult.nextCursor,
                                        feedSource = gqlResult.feedResource,
                                        feedKey = gqlResult.variant,
                                        sourceOverride = null,
                                        primaryKeys = gqlResult.sourcePlaylistIds,
                                        secondaryKeys = gqlResult.sourcePlaylistNames
                                    )
                                }

                                is FeedNotFound -> {
                                    logger.i("Error fetching result: Feed not found")
                                    // A missing feed maps to RemoteFeedNotFound, which callers can tell
                                    // apart from EndOfFeedResult for an empty feed.
                                    RemoteFeedNotFound
                                }

                                is EmptyFeed -> {
                                    logger.i("End Of Feed Results")
                                    EndOfFeedResult
                                }

                                is ParseError -> {
                                    logger.e("Error fetching result: ${gqlResult.message}")
                                    logger.e(
                                        "Feed result was error",
                                        LogTarget.REMOTE
                                    )
                                    // The parser's message is only logged; the returned exception
                                    // carries a fixed text.
                                    FailureResult(IllegalStateException("Feed result was not success"))
                                }

                                else -> {
                                    // Any other parser outcome is handled like ParseError, but
                                    // no message is logged.
                                    logger.e("Error fetching result")
                                    logger.e(
                                        "Feed result was error",
                                        LogTarget.REMOTE
                                    )
                                    FailureResult(IllegalStateException("Feed result was not success"))
                                }
                            }
                        } catch (e: Exception) {
                            logger.e("Error fetching remote service", throwable = e)
                            logger.e(
                                "message = ${e.message} - stacktrace = ${e.stackTraceToString()}",
                                LogTarget.REMOTE
                            )
                            // As in executeQuery, a thrown exception becomes a FailureResult. It
                            // is logged once with the throwable and once as text for the REMOTE
                            // target.
                            FailureResult(e)
                        }
                    }
                }
            }

            is TokenOutcome.Failure -> {
                // A token failure returns before any request is built, so the HTTP client is never
                // called.
                logger.e("Token retrieval failed: ${tokenRes.message}", LogTarget.REMOTE)
                return FailureResult(IllegalStateException(tokenRes.message))
            }
        }
    }
}
