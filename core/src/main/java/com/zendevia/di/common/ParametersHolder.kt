package com.zendevia.di.common

/**
 * The parameters of one request; a provider reads them by name.
 */
class ParametersHolder(val parameters: List<DiParameter> = emptyList()) {
    /**
     * The value named [name]; throws IllegalStateException when there is none.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(name: String): T {
        val parameter = parameters.firstOrNull { it.name == name }
            ?: error("No parameter named $name")
        return parameter.value as T
    }
}
