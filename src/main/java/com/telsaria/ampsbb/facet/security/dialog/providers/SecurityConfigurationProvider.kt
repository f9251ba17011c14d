/*
 * Declares the contract for a security configuration page and finds its implementations through an
 * IntelliJ extension point, per project. A provider gives a settings page built from a context, an
 * optional reader for an existing model, the model class, presentation data, candidate
 * dependencies, and a configurer that writes the model into a module. By default a provider allows
 * one configuration only, needs a configuration class and has no reader.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityModel
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface SecurityConfigurationProvider<T : SecurityModel> {

    fun allowMultipleConfigurations(): Boolean = false

    fun isConfigurationClassRequired(): Boolean = true

    fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<T>

    fun modelReader(): ModelReader<T>? = null

    fun modelClass(): Class<T>

    val servicePresentation: ConfigurationPresentation

    fun dependencies(): List<CandidateDependency> = emptyList()

    fun configurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer? = null): SecurityConfigurationConfigurer?

    companion object {

        val EP = ExtensionPointName<SecurityConfigurationProvider<*>>("com.telsaria.ampsbb.securityConfigurationProvider")

        fun providers(project: Project): Array<SecurityConfigurationProvider<*>> = EP.getExtensions(project)

        fun <T : SecurityConfigurationProvider<*>> provider(project: Project, providerClass: Class<T>): T {
            // Returns the first registered extension that is an instance of providerClass, and
            // throws NoSuchElementException when there is none.
            return EP.getExtensions(project).filterIsInstance(providerClass).first()
        }
    }
}

fun Project.securityConfigurationProviders(): Array<SecurityConfigurationProvider<*>> =
    SecurityConfigurationProvider.providers(this)
