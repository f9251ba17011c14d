/*
 * Holds two optional injection lists for bean navigation, each defaulting to null when omitted.
 */
package com.telsaria.amplicode.mcp.spring

import kotlinx.serialization.Serializable

@Serializable
data class BeanNavigationResponse(
    val containingInjections: List<ContainingInjectionInfo>? = null,

    val injectedBy: List<InjectionInfo>? = null,
)
