/*
 * An immutable request that only the Builder creates. The builder starts as a GET with no headers,
 * no body and caching on, and each setter returns the builder, so calls chain before build.
 */
package com.zendevia.network.http

/**
 * One request against the client's base URL. The path is appended to the base URL as is.
 */
class HttpRequest private constructor(
    val path: String,
    val method: Method,
    val headers: Map<String, String>,
    val body: String?,
    val useCache: Boolean,
) {
    enum class Method {
        GET,
        POST,
    }

    class Builder(private val path: String) {
        private var method = Method.GET
        private var headers: Map<String, String> = emptyMap()
        private var body: String? = null
        private var useCache = true

        fun headers(headers: Map<String, String>) = apply { this.headers = headers }

        /**
         * Setting a body leaves the method unchanged, so a POST also needs method(Method.POST).
         */
        fun body(body: String) = apply { this.body = body }

        fun useCache(useCache: Boolean) = apply { this.useCache = useCache }

        fun method(method: Method) = apply { this.method = method }

        fun build() = HttpRequest(path, method, headers, body, useCache)
    }
}
