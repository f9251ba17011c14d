/*
 * Registers a custom user storage option whose only scope is NEW_CONFIGURATION and whose
 * presentation has no help reference. It builds a CustomUserStorageConfigurable to edit a
 * CustomUserStorage model and a CustomUserStorageConfigurer to act on the full security model for
 * the module.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.CustomUserStorageConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.CustomUserStorageConfigurable
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.userstorage.CustomUserStorage
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class CustomUserStorageProvider(val project: Project) : SecurityConfigurationProvider<CustomUserStorage> {

    override val servicePresentation: ConfigurationPresentation get() =
        ConfigurationPresentation.Default(
            "Custom User Storage",
            SpringIcons.Security.roleIcon,
            "User Storage",
            null,
            scopes = listOf(ConfigurationPresentation.Scope.NEW_CONFIGURATION)
        )

    /**
     * No ModelReader is supplied, so callers get null here rather than a reader instance.
     */
    override fun modelReader(): ModelReader<CustomUserStorage>? = null

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<CustomUserStorage> =
        CustomUserStorageConfigurable(context, servicePresentation)

    /**
     * Unlike the role mapping provider, this configurer does not depend on the source language and
     * the return type is non-null.
     */
    override fun configurer(
            model: SpringSecurityConfigurationModel,
            hModule: HModule,
            parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer = CustomUserStorageConfigurer(model, hModule, parent)

    override fun modelClass(): Class<CustomUserStorage> = CustomUserStorage::class.java
}
