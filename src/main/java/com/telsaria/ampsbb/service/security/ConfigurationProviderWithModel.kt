/*
 * Bundles a security model with its configuration provider and module; the cached reader filters
 * these by module and by the provider's presentation scopes.
 */
package com.telsaria.ampsbb.service.security

import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.security.SecurityModel
import com.intellij.openapi.module.Module

class ConfigurationProviderWithModel(
        val module: Module,
        val provider: SecurityConfigurationProvider<*>,
        val model: SecurityModel) {
}
