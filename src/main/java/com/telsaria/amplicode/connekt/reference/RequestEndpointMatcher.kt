/*
 * Decides whether a Connekt request targets a given endpoint, first by comparing path segments and
 * then by HTTP method.
 */
package com.telsaria.amplicode.connekt.reference

import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.telsaria.ampsbb.service.security.EndpointInfo
import io.amplicode.connekt.intellij.reference.RequestInfo

object RequestEndpointMatcher {
    fun isRequestForEndpoint(requestInfo: RequestInfo, endpoint: EndpointInfo): Boolean {
        val requestAddress = normalizeUrl(requestInfo.url.substringBefore('?'))
        val endpointAddress = normalizeUrl(endpoint.fullUrl())
        // An endpoint URL made only of slashes normalizes to an empty string and never matches.
        if (endpointAddress.isEmpty()) {
            return false
        }

        val requestSegments = splitIntoSegments(requestAddress)
        val endpointSegments = splitIntoSegments(endpointAddress)

        if (endpointSegments.size > requestSegments.size) {
            return false
        }

        // The endpoint path is compared with the trailing segments of the request path
        if (requestSegments.takeLast(endpointSegments.size).zip(endpointSegments).any { (l, r) ->
                l != r && !(l.isPathParamPlaceholder() && r.isPathParamPlaceholder())
            }
        ) {
            return false
        }

        // A request with no method, or an endpoint declaring no methods, matches on path alone.
        // Otherwise one declared method must equal the request's method, ignoring case.
        return requestInfo.method == null || endpoint.method.isEmpty() || endpoint.method.any {
            it.hasRequestMethod(requestInfo)
        }
    }

    private fun splitIntoSegments(url: String): List<String> = url.split('/').map(String::trim)
    private fun normalizeUrl(url: String) = url.trimEnd('/').trimStart('/')

    /**
     * True only when the whole segment is wrapped in braces, as in {id}.
     */
    private fun String.isPathParamPlaceholder() = matches(Regex("""\{.*\}"""))

    private fun RequestMethod.hasRequestMethod(requestInfo: RequestInfo) =
        text.equals(requestInfo.method, ignoreCase = true)
}
