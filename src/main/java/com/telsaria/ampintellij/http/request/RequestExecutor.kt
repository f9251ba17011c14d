/*
 * Sends HTTP requests described by Request objects through the platform's HttpRequests and turns
 * each response into a typed result or an exception. Each concrete executor builds a
 * RequestBuilder with createRequestBuilder, may add headers and an Authorization value through a
 * tuner, and hands it to the shared protected execute. That method connects, writes any body and
 * checks the status code. It then extracts the result through an ApiResponse adapter and checks
 * the result for an error field. The token executor catches InvalidTokenException once so it can
 * refresh its token and retry.
 */
package com.telsaria.ampintellij.http.request

import com.telsaria.ampintellij.http.response.ErrorDescriptionResponse
import com.telsaria.ampintellij.http.response.StoreApiResponseEntity
import com.telsaria.ampintellij.util.ApiJsonException
import com.telsaria.ampintellij.util.AuthenticationException
import com.telsaria.ampintellij.util.BadUserCredentialsException
import com.telsaria.ampintellij.util.InvalidTokenException
import com.telsaria.ampintellij.util.UnknownApiException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.ThrowableConvertor
import com.intellij.util.io.HttpRequests
import com.intellij.util.io.RequestBuilder
import java.io.IOException
import java.io.InputStream
import java.io.Reader
import java.net.HttpURLConnection
import java.nio.charset.Charset
import java.util.Base64
import java.util.function.Supplier
import java.util.zip.GZIPInputStream

sealed class RequestExecutor {

    companion object {
        private val LOG = Logger.getInstance(RequestExecutor::class.java)

        /**
         * Joins user and secret with a colon and Base64-encodes the bytes in the platform default
         * charset, so "a" and "b" become "YTpi".
         */
        fun encodeUserSecret(user: String, secret: String): String =
                Base64.getEncoder().encodeToString("$user:$secret".toByteArray(Charset.defaultCharset()))

        /**
         * Returns null instead of throwing when the text cannot be parsed as an
         * ErrorDescriptionResponse, so checkResponseCode falls back to the raw error text.
         */
        private fun getJsonError(text: String): ErrorDescriptionResponse? {
            return try {
                ApiContentHelper.fromJson(text, ErrorDescriptionResponse::class.java)
            } catch (jse: ApiJsonException) {
                null
            }
        }

        /**
         * Returns an empty string when the connection has no error stream. The stream is unwrapped
         * only when Content-Encoding is exactly "gzip", and it is always decoded as UTF-8 whatever
         * charset the server declares; use closes it after reading.
         */
        private fun getErrorText(connection: HttpURLConnection): String {
            val errorStream = connection.getErrorStream() ?: return ""

            val stream = if ("gzip" == connection.getContentEncoding()) {
                GZIPInputStream(errorStream)
            } else errorStream

            return stream.reader(Charsets.UTF_8).use { it.readText() }
        }
    }

    abstract fun <R> execute(request: Request<R>, indicator: ProgressIndicator? = null): R

    /**
     * Get maps to a plain request and Post to a post with the body MIME type; any other Request
     * subtype throws UnsupportedOperationException. throwStatusCodeException(false) keeps
     * HttpRequests from throwing on error statuses, so checkResponseCode alone decides how they
     * surface.
     */
    protected fun createRequestBuilder(request: Request<*>): RequestBuilder = when (request) {
        is Request.Get -> {
            HttpRequests.request(request.url)
        }
        is Request.Post -> {
            HttpRequests.post(request.url, request.bodyMimeType)
        }
        else -> throw UnsupportedOperationException("${request::class.java} is not supported")
    }.connectTimeout(5000)
            .userAgent("CUBA Studio")
            .throwStatusCodeException(false)
            .accept(request.acceptMimeType)


    /**
     * Cancellation is checked before connecting and again after the status check, so a cancelled
     * indicator stops the work before the body is read.
     */
    protected fun <R> execute(builder: RequestBuilder, request: Request<R>, indicator: ProgressIndicator?): R {
        indicator?.checkCanceled()
        LOG.debug("Request: ${request.url} ${request.operationName} : Connecting")

        return builder.connect { conn ->
            val connection = conn.connection as HttpURLConnection
            if (request is Request.WithBody) {
                LOG.debug("Request: ${connection.requestMethod} ${connection.url} " +
                        "with body:\n${if (request.dontLogBody) "<hidden>" else request.body.toString()} : Connected")
                // A null body writes nothing, so the request goes out with no payload.
                request.body?.let { conn.write(it) }
            } else {
                LOG.debug("Request: ${connection.requestMethod} ${connection.url} : Connected")
            }

            // Runs before the body is read, so a status of 400 or more never reaches
            // extractResult.
            checkResponseCode(connection)
            indicator?.checkCanceled()
            val result = request.extractResult(createResponse(conn, indicator))
            LOG.debug("Request: ${connection.requestMethod} ${connection.url} : Result extracted")
            // A response below 400 can still carry an error field, which is turned into an
            // exception here after extraction.
            checkResponseError(result)
            result
        }
    }



    /**
     * Only StoreApiResponseEntity results are checked, and a null or blank error lets them pass.
     * An error "x" with description "y" gives the message "x (y)"; with no description it gives
     * just "x".
     */
    private fun checkResponseError(response: Any?) {
        if (response is StoreApiResponseEntity) {
            if (!response.error.isNullOrBlank()) {
                throw when {
                    response.isInvalidToken() -> InvalidTokenException()
                    response.isInvalidGrant() -> BadUserCredentialsException()
                    else -> UnknownApiException(
                            response.error + response.error_description?.let { " (${it})" }.orEmpty()
                    )
                }
            }
        }
    }

    /**
     * Exposes the connection's headers and body to Request.extractResult. readBody goes through
     * the indicator-aware reader, while handleBody gives the raw input stream; both close the
     * stream after conversion.
     */
    private fun createResponse(request: HttpRequests.Request, indicator: ProgressIndicator?): ApiResponse =
            object : ApiResponse {
                override fun findHeader(headerName: String): String? {
                    return request.connection.getHeaderField(headerName)
                }

                override fun <T : Any?> readBody(converter: ThrowableConvertor<Reader, T, IOException>): T {
                    return request.getReader(indicator).use { converter.convert(it) }
                }

                override fun <T : Any?> handleBody(converter: ThrowableConvertor<InputStream, T, IOException>): T {
                    return request.getInputStream().use { converter.convert(it) }
                }
            }

    /**
     * Uses a prefix match so that "application/json; charset=UTF-8" counts, while a missing
     * content type counts as not JSON.
     */
    private fun isJsonContentType(connection: HttpURLConnection) =
            connection.contentType?.startsWith("application/json") == true

    private fun checkResponseCode(connection: HttpURLConnection) {
        if (connection.responseCode < 400) return

        val statusLine = connection.responseCode.toString()
        val connectionErrorText = getErrorText(connection)

        LOG.debug("Request: ${connection.requestMethod} ${connection.url} : " +
                "Error $statusLine body:\n$connectionErrorText")

        val errorDescriptionResponse = if (isJsonContentType(connection))
            getJsonError(connectionErrorText)
        else null

        if (errorDescriptionResponse == null) {
            LOG.debug("Request: ${connection.requestMethod} ${connection.url} : " +
                    "Unable to parse JSON error")
        }

        // For 400, 402 and 403 the parsed error picks the exception, and an unparsed or
        // unrecognised error becomes AuthenticationException with the raw text. A 401 is always
        // InvalidTokenException whatever the body says. Any other code such as 500 becomes
        // HttpStatusException with "500 - " followed by the parsed error or the raw text.
        throw when (connection.responseCode) {
            400, 402, 403 -> when {
                errorDescriptionResponse == null ->
                    AuthenticationException("Request response: $connectionErrorText")
                errorDescriptionResponse.isInvalidToken() -> InvalidTokenException()
                errorDescriptionResponse.isInvalidGrant() -> BadUserCredentialsException()
                else -> AuthenticationException("Request response: $connectionErrorText")
            }
            401 -> {
                InvalidTokenException()
            }

            else -> {
                val error = errorDescriptionResponse?.error?.toString() ?: connectionErrorText
                HttpRequests.HttpStatusException(
                        "$statusLine - $error",
                        connection.responseCode,
                        connection.getURL().toString()
                )
            }
        }
    }

    /**
     * Adds neither request.headers nor an Authorization header; only the common builder settings
     * apply.
     */
    object WithNoAuth : RequestExecutor() {

        override fun <R> execute(request: Request<R>, indicator: ProgressIndicator?): R {
            indicator?.checkCanceled()

            return execute(createRequestBuilder(request), request, indicator)
        }
    }

    class WithTokenAuth(
            token: String?,
            private val accessTokenRefresher: Supplier<String>
    ) : RequestExecutor() {
        /**
         * Volatile so that a token refreshed on one thread is seen by others; a null constructor
         * token makes construction call the refresher at once.
         */
        @Volatile
        var token: String = token ?: accessTokenRefresher.get()

        /**
         * An InvalidTokenException from this attempt refreshes the token and retries the request
         * once. If the retry is rejected as well, its exception is passed to the caller.
         */
        override fun <R> execute(request: Request<R>, indicator: ProgressIndicator?): R {
            indicator?.checkCanceled()
            // The tuner reads token when it runs rather than when it is built, so the retry below
            // reuses the same builder yet sends the refreshed token.
            val builder = createRequestBuilder(request)
                    .tuner { connection ->
                        request.headers.forEach { (h, v) ->
                            connection.addRequestProperty(h, v.toString())
                        }
                        connection.addRequestProperty("Authorization", "Bearer $token")
                    }
            try {
                return execute(builder, request, indicator)
            } catch (e: InvalidTokenException) {
                // Token was rejected: fetch a fresh one and retry the request
                val newToken = accessTokenRefresher.get()
                token = newToken
                // Only one retry happens: an InvalidTokenException from this call is not caught
                // again.
                return execute(builder, request, indicator)
            }
        }
    }

    /**
     * The secret is kept as a CharArray and turned into a String on each request. Request headers
     * are added first, then a Basic Authorization header built by encodeUserSecret.
     */
    class WithBasicAuth(private val client: String, private val secret: CharArray) : RequestExecutor() {

        override fun <R> execute(request: Request<R>, indicator: ProgressIndicator?): R {
            val builder = createRequestBuilder(request)
                    .tuner { connection ->
                        request.headers.forEach { (h, v) ->
                            connection.addRequestProperty(h, v.toString())
                        }
                        connection.addRequestProperty(
                                "Authorization",
                                "Basic ${encodeUserSecret(client, String(secret))}"
                        )
                    }
            return execute(builder, request, indicator)
        }

    }
}
