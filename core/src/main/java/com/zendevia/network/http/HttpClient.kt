/*
 * Turns an HttpRequest into one HttpURLConnection exchange against baseUrl and reports the outcome
 * as a RequestState. The method, timeouts, cache flag, headers and optional body are applied
 * first, and reading the status then decides between the response body and the error stream.
 */
package com.zendevia.network.http

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends requests to [baseUrl] with HttpURLConnection, on the IO dispatcher. A status outside 2xx,
 * like any I/O failure, gives RequestState.Error; the body of a 2xx answer gives Success.
 */
class HttpClient(
    private val baseUrl: String,
    private val connectTimeoutMillis: Int = 15_000,
    private val readTimeoutMillis: Int = 30_000,
) {
    suspend fun execute(request: HttpRequest): RequestState = withContext(Dispatchers.IO) {
        try {
            // Trailing slashes of baseUrl are dropped and the path is appended as is, so base "b/"
            // with path "/feed" gives "b/feed"; the path needs its own leading slash.
            val connection = URL(baseUrl.trimEnd('/') + request.path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = request.method.name
                connection.connectTimeout = connectTimeoutMillis
                connection.readTimeout = readTimeoutMillis
                connection.useCaches = request.useCache
                request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                request.body?.let { body ->
                    connection.doOutput = true
                    // The body is written as UTF-8, and doOutput is set only when a body exists.
                    connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
                // Reading the status sends the request and blocks until the server answers or a
                // timeout fires.
                val status = connection.responseCode
                if (status in 200..299) {
                    RequestState.Success(connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
                } else {
                    // With no error stream, the message ends with an empty body.
                    val errorBody = connection.errorStream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
                    RequestState.Error(IOException("HTTP $status from ${request.path}: $errorBody"))
                }
            } finally {
                // Runs for a 2xx answer, for an HTTP error and for an exception thrown after the
                // connection was opened.
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Also takes failures from building the URL or opening the connection, which happen
            // outside the inner try.
            RequestState.Error(e)
        }
    }
}
