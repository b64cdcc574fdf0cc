/*
 * The result of asking the Authenticator for a token: a token, or a failure message.
 */
package com.zendevia.authentication

sealed interface TokenOutcome {
    data class Success(val token: AccessToken) : TokenOutcome

    data class Failure(val message: String) : TokenOutcome
}
