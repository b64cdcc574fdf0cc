package com.zendevia.di.common

/**
 * A named value handed to a provider at the time of a request.
 */
data class DiParameter(val value: Any?, val name: String)
