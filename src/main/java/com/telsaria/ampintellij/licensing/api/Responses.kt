/*
 * Reads a request's body as text, first failing on a non-success HTTP status. The extension form
 * only delegates to the top-level function.
 */
package com.telsaria.ampintellij.licensing.api

import com.intellij.util.io.HttpRequests
import java.io.IOException
import java.net.HttpURLConnection

/** The body of a reply as text; a reply whose HTTP status is not a success fails with the status. */
@Throws(IOException::class)
fun parseTextResponse(request: HttpRequests.Request): String {
    val connection = request.connection
    // Only HTTP connections have their status checked. Other connections are read directly.
    if (connection is HttpURLConnection) {
        val code = connection.responseCode
        if (code !in 200..299) throw HttpRequests.HttpStatusException("Request failed with status $code", code, request.url)
    }
    return request.readString()
}

/**
 * Without the rename, this extension and the top-level function would compile to the same JVM
 * signature in one file class.
 */
@Throws(IOException::class)
@JvmName("parseTextResponseOf")
fun HttpRequests.Request.parseTextResponse(): String = parseTextResponse(this)
