package com.zendevia.authentication

data class AccessToken(val value: String) {
    /**
     * The given headers plus the bearer authorization; an Authorization header already present is
     * replaced.
     */
    fun buildHeaders(headers: Map<String, String>): Map<String, String> =
        headers + ("Authorization" to "Bearer $value")
}
