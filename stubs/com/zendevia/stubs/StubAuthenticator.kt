// Stand-in for the SDK's Authenticator (the sign-in that hands out access tokens).
package com.zendevia.stubs

import com.zendevia.authentication.AccessToken
import com.zendevia.authentication.Authenticator
import com.zendevia.authentication.TokenOutcome

/**
 * Hands out [token], or fails with [failureMessage] while that is set.
 */
class StubAuthenticator(
    var token: String = "stub-token",
    var failureMessage: String? = null,
) : Authenticator {
    override suspend fun getRefreshedTokenWithDetails(): TokenOutcome =
        failureMessage?.let { TokenOutcome.Failure(it) } ?: TokenOutcome.Success(AccessToken(token))
}
