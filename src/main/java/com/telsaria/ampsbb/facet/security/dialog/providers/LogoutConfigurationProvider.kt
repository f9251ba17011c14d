/*
 * Supplies the logout feature to the security configuration framework: a presentation whose title
 * comes from the message bundle under the Authorization group, a lazily built LogoutReader that
 * reads the current model, a LogoutConfigurable for editing and a LogoutConfigurer that writes
 * changes back. Unlike the other providers here, it does not override dependencies, so the
 * interface's own definition applies.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.LogoutConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.LogoutConfigurable
import com.telsaria.ampsbb.facet.security.readers.LogoutReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.logout.LogoutModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class LogoutConfigurationProvider(project: Project) : SecurityConfigurationProvider<LogoutModel> {
    /**
     * The project constructor parameter is captured only by this lazy initializer. The reader is
     * created on first use and reused after that.
     */
    private val reader by lazy {
        LogoutReader(project)
    }

    /**
     * Built anew on each access. No scopes are passed, so the Default constructor's own default
     * applies.
     */
    override val servicePresentation: ConfigurationPresentation get() {
        return ConfigurationPresentation.Default(
                SpringSecurityBundle.message("security.wizard.logout.dialog.title"),
                SpringIcons.Security.logout,
                "Authorization",
                SpringHelpConstants.SpringDoc.logout
        )
    }

    override fun modelReader(): ModelReader<LogoutModel> = reader

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<LogoutModel> =
            LogoutConfigurable(context, servicePresentation)

    override fun configurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer?): SecurityConfigurationConfigurer =
            LogoutConfigurer(model, hModule, parent)

    override fun modelClass(): Class<LogoutModel> = LogoutModel::class.java
}
