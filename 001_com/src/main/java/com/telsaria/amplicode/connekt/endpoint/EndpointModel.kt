package com.telsaria.amplicode.connekt.endpoint

import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.intellij.psi.search.GlobalSearchScope

/**
 * Holds what a request template needs: the mapping, its parameters, and the scope used to look up
 * host names and properties.
 */
data class EndpointModel(
    val requestMapping: RequestMapping,
    val endpointParams: List<EndpointParam>,
    val requestMappingUsageScope: GlobalSearchScope
)
