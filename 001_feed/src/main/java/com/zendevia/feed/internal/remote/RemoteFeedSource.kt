package com.zendevia.feed.internal.remote

import com.zendevia.authentication.Authenticator
import com.zendevia.authentication.TokenOutcome
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedResource
import com.zendevia.feed.FeedLogger
import com.zendevia.feed.internal.AlternateFeedMarker
import com.zendevia.feed.internal.DefaultFeedMarker
import com.zendevia.feed.internal.ParseError
import com.zendevia.feed.internal.Success
import com.zendevia.feed.internal.serialization.FeedResponseParser2
import com.zendevia.gql.gqlFragment
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import com.zendevia.viewoptions.LogoConfig

internal abstract class RemoteFeedSource(
    private val httpClient: HttpClient,
    private val authenticator: Authenticator,
    private val logger: FeedLogger,
    val shareBaseUrl: String,
    private val feedResource: FeedResource,
    private val networkMonitor: NetworkMonitor,
    val logoConfig: LogoConfig
) : FeedRemoteService {

    /**
     * This is only assigned on a parsed Success, in the same step that sets nextCursor.
     * fetchNextPage reads it only after nextCursor proved non-null, so it is never read
     * uninitialized.
     */
    private lateinit var feedId: String
    /**
     * Null means there is no further page, either before the first success or after a page without
     * a cursor.
     */
    private var nextCursor: String? = null
    protected val rootFragment = gqlFragment(FeedResourceLoader)
    protected val unionFragment = gqlFragment(NodesFragmentBuilder(this))
    protected val pageFragment = gqlFragment(RmnAdsFetcher)

    abstract fun buildQuery(itemCountPerPage: Int): String
    abstract fun buildPagedQuery(itemCountPerPage: Int, feedId: String, cursor: String): String

    override suspend fun fetchFirstPage(itemCount: Int): FeedRemoteResult {
        val query = buildQuery(itemCount)
        // Only the first page checks connectivity. Next pages go straight to the request.
        return if (networkMonitor.isNetworkAvailable()) executeQuery(query) else NoNetworkResult
    }

    override suspend fun fetchNextPage(itemCount: Int): FeedRemoteResult {
        // With no cursor, no request is made and EmptyResult is returned.
        val cursor = nextCursor ?: return EmptyResult
        val query = buildPagedQuery(itemCount, feedId, cursor)
        return executeQuery(query)
    }

    suspend fun executeQuery(query: String): FeedRemoteResult {
        // A token failure ends here as ErrorResult, and no HTTP request is sent.
        val token = when (val outcome = authenticator.getRefreshedTokenWithDetails()) {
            is TokenOutcome.Success -> outcome.token
            is TokenOutcome.Failure -> return ErrorResult(IllegalStateException(outcome.message))
        }
        val headers = token.buildHeaders(mapOf("Content-Type" to "application/graphql"))
        val postFeedRequest = HttpRequest.Builder("/fireworql")
            .headers(headers)
            .body(query)
            .useCache(false)
            .method(HttpRequest.Method.POST)
            .build()

        return when (val requestState = httpClient.execute(request = postFeedRequest)) {
            is RequestState.Error -> ErrorResult(requestState.e)
            is RequestState.Success -> {
                try {
                    when (val parsed = FeedResponseParser2.parse(requestState.value, feedResource)) {
                        is Success -> {
                            // Both values are overwritten on every successful page, so a page with
                            // a null cursor ends paging.
                            feedId = parsed.feedId
                            nextCursor = parsed.nextCursor
                            RemoteFeedPage(
                                parsed.nodes,
                                parsed.nextCursor,
                                parsed.feedResource,
                                parsed.variant,
                                sourcePlaylistIds = parsed.sourcePlaylistIds,
                                sourcePlaylistNames = parsed.sourcePlaylistNames
                            )
                        }

                        // Feed not found is reported as RemoteFeedNotFound, kept apart from the
                        // end-of-feed EmptyResult.
                        AlternateFeedMarker -> {
                            logger.i("Error fetching result: Feed not found")
                            RemoteFeedNotFound
                        }

                        DefaultFeedMarker -> {
                            logger.i("End Of Feed Results")
                            EmptyResult
                        }

                        is ParseError -> {
                            logger.e("Error fetching result: ${parsed.message}")
                            ErrorResult(IllegalStateException(parsed.message))
                        }
                    }
                } catch (e: Exception) {
                    logger.e("Error fetching remote service ,message = ${e.message} - stacktrace = ${e.stackTraceToString()}")
                    ErrorResult(e)
                }
            }
        }
    }
}
