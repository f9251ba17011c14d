/*
 * Serializable result of list_security_configurations, holding one PsiClassResponse for each
 * configuration class found.
 */
package com.telsaria.amplicode.mcp.spring.security

import com.telsaria.amplicode.mcp.PsiClassResponse
import kotlinx.serialization.Serializable

@Serializable
class SecurityConfigurationsResponse(
    val securityConfigurations: List<PsiClassResponse>,
)
