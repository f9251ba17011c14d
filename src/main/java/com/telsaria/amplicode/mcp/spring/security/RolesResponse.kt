/*
 * Serializable result of list_spring_security_roles, holding the role names as plain strings.
 */
package com.telsaria.amplicode.mcp.spring.security

import kotlinx.serialization.Serializable

@Serializable
class RolesResponse(
    val roles: List<String>,
)
