package com.zendevia.authentication

/**
 * Hands out the access token for API calls, refreshing it when needed. The SDK's host supplies it.
 */
interface Authenticator {
    suspend fun getRefreshedTokenWithDetails(): TokenOutcome
}
