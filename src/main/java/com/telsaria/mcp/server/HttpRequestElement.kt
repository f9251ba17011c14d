/*
 * Coroutine context element that lets code running for a request reach its ktor request. It is
 * looked up in a context by the companion Key.
 */
package com.telsaria.mcp.server

import io.ktor.server.request.ApplicationRequest
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Carries the HTTP request being served in its coroutine context (see [httpRequestOrNull]).
 */
class HttpRequestElement(val request: ApplicationRequest) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<HttpRequestElement>
}
