/*
 * An operation is built by setting a Builder's mutable fields and calling build, which copies them
 * into a new immutable OasOperation. The builder can be reused, and each build reflects the fields
 * as they are at that moment.
 */
package com.telsaria.ampsbb.frontend.openapi.model

import com.telsaria.ampsbb.model.spring.controller.RequestMethod

/** One HTTP method of a path, built with [Builder]. */
data class OasOperation(
    val method: RequestMethod,
    val tags: List<String> = emptyList(),
    val summary: String? = null,
    val description: String? = null,
    val isDeprecated: Boolean = false,
    val operationId: String? = null,
    val parameters: List<OasParameter> = emptyList(),
    val requestBody: OasRequestBody? = null,
    val responses: List<OasResponse> = emptyList()
) {
    class Builder(val method: RequestMethod) {
        var tags: List<String> = emptyList()
        var summary: String? = null
        var description: String? = null
        /**
         * Named deprecated here; build passes it on as isDeprecated.
         */
        var deprecated: Boolean = false
        var operationId: String? = null
        var parameters: List<OasParameter> = emptyList()
        var requestBody: OasRequestBody? = null
        var responses: List<OasResponse> = emptyList()

        /** Applies the settings and builds the operation. */
        fun build(configure: Builder.() -> Unit = {}): OasOperation {
            // configure runs on this builder before the copy, so what it sets overrides fields
            // assigned earlier. The default lambda builds from the current fields unchanged.
            configure()
            return OasOperation(method, tags, summary, description, deprecated, operationId, parameters, requestBody, responses)
        }
    }
}
