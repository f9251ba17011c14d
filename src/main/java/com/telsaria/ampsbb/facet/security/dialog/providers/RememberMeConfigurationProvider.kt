/*
 * Registers the remember-me option of the security dialog in the HTTP Security category. Its title
 * comes from SpringSecurityBundle, so the label follows the bundle text rather than a fixed
 * string. The configurable edits a RememberMeModel, the lazily built reader loads existing
 * settings, and RememberMeConfigurer writes them beneath the given parent configurer.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.RememberMeConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.RememberMeConfigurable
import com.telsaria.ampsbb.facet.security.readers.RememberMeReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.rememberme.RememberMeModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class RememberMeConfigurationProvider(project: Project) : SecurityConfigurationProvider<RememberMeModel> {

    /**
     * The reader is built on the first modelReader call, and the same RememberMeReader serves
     * every later call.
     */
    private val reader: RememberMeReader by lazy {
        RememberMeReader(project)
    }

    /**
     * The bundle lookup runs on every read, because this getter creates a new presentation each
     * time.
     */
    override val servicePresentation: ConfigurationPresentation
        get() = ConfigurationPresentation.Default(
                SpringSecurityBundle.message("security.wizard.remember-me.dialog.title"),
                SpringIcons.Security.rememberMe,
                SecurityCategories.HTTP_SECURITY,
                SpringHelpConstants.SpringDoc.rememberMe
        )

    override fun modelReader(): ModelReader<RememberMeModel> {
        return reader
    }

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<RememberMeModel> {
        return RememberMeConfigurable(context, servicePresentation)
    }

    /**
     * The configurer is the same whatever the source language, unlike the language switch used for
     * password management.
     */
    override fun configurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer?): SecurityConfigurationConfigurer {
        return RememberMeConfigurer(model, hModule, parent)
    }

    override fun modelClass(): Class<RememberMeModel> {
        return RememberMeModel::class.java
    }
}
