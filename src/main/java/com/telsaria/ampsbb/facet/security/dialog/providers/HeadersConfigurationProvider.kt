/*
 * Supplies the headers security feature to the configuration tooling by pairing a presentation
 * with a reader, an editor panel, a code configurer and the model class. Each call returns a new
 * object except the reader, which is built once per provider on first use and then shared. The
 * presentation is rebuilt on every read of the property, and the configurable receives that newly
 * built presentation.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.HeaderConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.HeaderConfigurable
import com.telsaria.ampsbb.facet.security.readers.HeadersReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.header.HeaderConfigurationModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class HeadersConfigurationProvider(project: Project) : SecurityConfigurationProvider<HeaderConfigurationModel> {

    /**
     * A getter, not a stored value, so each access creates a new
     * ConfigurationPresentation.Default; here the help id is passed by position rather than by
     * name.
     */
    override val servicePresentation: ConfigurationPresentation
        get() = ConfigurationPresentation.Default(
                SpringSecurityBundle.message("security.wizard.headers.dialog.title"),
                SpringIcons.Security.headers,
                "HTTP Security",
                SpringHelpConstants.SpringDoc.headers)

    /**
     * Lazy, so the reader is built from the project only when modelReader() is first called, and
     * that same instance is reused afterwards.
     */
    private val reader by lazy { HeadersReader(project) }

    override fun modelReader(): ModelReader<HeaderConfigurationModel> = reader

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<HeaderConfigurationModel> =
        HeaderConfigurable(context, servicePresentation)

    override fun configurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer = HeaderConfigurer(model, hModule, parent)

    override fun modelClass(): Class<HeaderConfigurationModel> = HeaderConfigurationModel::class.java
}
