/*
 * Serializable record of one endpoint's URL, its HTTP methods and methodFqn.
 */
package com.telsaria.amplicode.mcp.spring.web

import kotlinx.serialization.Serializable

@Serializable
class EndpointInfo(
    val url: String,
    val methods: List<String>,
    val methodFqn: String
)
