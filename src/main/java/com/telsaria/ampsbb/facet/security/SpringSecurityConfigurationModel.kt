/*
 * Holds a security configuration context together with its list of security models, which stays
 * reassignable after construction.
 */
package com.telsaria.ampsbb.facet.security

import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.security.SecurityModel

data class SpringSecurityConfigurationModel(
        val configurationContext: SecurityConfigurationContext,
        var securityModels: List<SecurityModel> = emptyList()
)
