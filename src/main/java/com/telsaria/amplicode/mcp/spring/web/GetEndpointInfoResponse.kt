/*
 * Serializable reply, visible only inside this module, giving an endpoint's HTTP methods,
 * methodFqn, security flag, argument types and return type.
 */
package com.telsaria.amplicode.mcp.spring.web

import kotlinx.serialization.Serializable

@Serializable
internal class GetEndpointInfoResponse(
    val httpMethods: List<String>,
    val methodFqn: String,
    val isSecured: Boolean,
    val argTypes: List<String>,
    val returnType: String
)
