/*
 * Adds session management to the security configuration extension point. It shows presentation
 * data under the HTTP Security category, builds the session management settings page from a
 * context, and hands out a configurer that applies a SpringSecurityConfigurationModel to an
 * HModule under an optional parent configurer. It keeps the interface defaults for multiple
 * configurations, the configuration class and dependencies.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SessionManagementConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.SessionManagementConfigurable
import com.telsaria.ampsbb.facet.security.readers.SessionManagementReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.session.SessionManagementModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class SessionManagementConfigurationProvider(project: Project) : SecurityConfigurationProvider<SessionManagementModel> {

    /**
     * Created on the first modelReader call and then reused, so each provider instance holds at
     * most one reader.
     */
    private val reader by lazy { SessionManagementReader(project) }

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<SessionManagementModel> {
        return SessionManagementConfigurable(context, servicePresentation)
    }

    override fun modelReader(): ModelReader<SessionManagementModel> = reader

    /**
     * A new Default presentation is built on each read, and configurable hands that object
     * straight to the settings page.
     */
    override val servicePresentation: ConfigurationPresentation
        get() = ConfigurationPresentation.Default(
                    name = SpringSecurityBundle.message("security.wizard.session-management.dialog.title"),
                    icon = SpringIcons.Security.sessionManagement,
                    category = "HTTP Security",
                    helpId = SpringHelpConstants.SpringDoc.sessionManagement
            )

    override fun modelClass() = SessionManagementModel::class.java

    override fun configurer(
            model: SpringSecurityConfigurationModel,
            hModule: HModule,
            parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer = SessionManagementConfigurer(model, hModule, parent)
}
