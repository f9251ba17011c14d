/*
 * Provides the Access Denied Handling option of the security dialog under HTTP Security, with its
 * own icon and help reference. Editing goes through an ExceptionHandlingConfigurable, and model
 * reading goes through a lazily created ExceptionHandlingReader. An ExceptionHandlingConfigurer
 * receives the full security model, the module and an optional parent configurer.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.ExceptionHandlingConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.ExceptionHandlingConfigurable
import com.telsaria.ampsbb.facet.security.readers.ExceptionHandlingReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.exception.ExceptionHandlingModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class ExceptionHandlingConfigurationProvider(project: Project) : SecurityConfigurationProvider<ExceptionHandlingModel> {

    /**
     * This is a getter, so each access creates a fresh Default, and configurable passes that fresh
     * value to the UI.
     */
    override val servicePresentation: ConfigurationPresentation get() =
        ConfigurationPresentation.Default(
            "Access Denied Handling",
            SpringIcons.Security.exceptionHandling,
            "HTTP Security",
            SpringHelpConstants.SpringDoc.accessDenied)

    /**
     * This captures the constructor's project parameter. The reader is created once, on the first
     * modelReader call, and the same instance is returned after that.
     */
    private val reader by lazy { ExceptionHandlingReader(project) }

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<ExceptionHandlingModel> =
        ExceptionHandlingConfigurable(context, servicePresentation)

    override fun modelReader(): ModelReader<ExceptionHandlingModel> = reader

    override fun configurer(
            model: SpringSecurityConfigurationModel,
            hModule: HModule,
            parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer = ExceptionHandlingConfigurer(model, hModule, parent)

    override fun modelClass(): Class<ExceptionHandlingModel> = ExceptionHandlingModel::class.java
}
