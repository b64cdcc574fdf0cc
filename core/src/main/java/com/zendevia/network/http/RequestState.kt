package com.zendevia.network.http

/**
 * Outcome of one HTTP exchange: the response body of a 2xx answer, or the exception that ended it.
 */
sealed class RequestState {
    data class Success(val value: String) : RequestState()

    data class Error(val e: Exception) : RequestState()
}
