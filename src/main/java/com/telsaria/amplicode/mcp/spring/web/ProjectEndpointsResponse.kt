/*
 * Serializable response that wraps a project's endpoint list in one object.
 */
package com.telsaria.amplicode.mcp.spring.web

import kotlinx.serialization.Serializable

@Serializable
class ProjectEndpointsResponse(val projectEndpoints: List<EndpointInfo>)
