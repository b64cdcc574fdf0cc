/*
 * Result wrapper that carries the exception behind a failed feed request.
 */
package com.zendevia.feed.internal.remote

internal class FailureResult(val error: Exception) : RemoteFeedResponse
