/*
 * Offers password management in the HTTP Security category of the security dialog. The
 * configurable and the lazily built reader both work on PasswordManagementModel. The configurer is
 * chosen from the source language in the model's configuration context, so the Java and Kotlin
 * writers stay separate. This provider does not override dependencies.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.configurer.paswordmanager.JavaPasswordManagerConfigurer
import com.telsaria.ampsbb.facet.security.configurer.paswordmanager.KotlinPasswordManagerConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.PasswordManagementConfigurable
import com.telsaria.ampsbb.facet.security.readers.PasswordManagementReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.PasswordManagementModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class PasswordManagementProvider(project: Project) : SecurityConfigurationProvider<PasswordManagementModel> {

    /**
     * The reader is created on first use and reused for the life of this provider.
     */
    private val reader: PasswordManagementReader by lazy {
        PasswordManagementReader(project)
    }

    /**
     * This getter builds a fresh Default presentation on every read, and configurable passes the
     * instance read at that moment.
     */
    override val servicePresentation: ConfigurationPresentation
        get() = ConfigurationPresentation.Default(
                "Password Management",
                SpringIcons.Security.passwordManagement,
                SecurityCategories.HTTP_SECURITY,
                SpringHelpConstants.SpringDoc.passwordManagement
        )

    override fun modelReader(): ModelReader<PasswordManagementModel> {
        return reader
    }

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<PasswordManagementModel> {
        return PasswordManagementConfigurable(context, servicePresentation)
    }

    override fun configurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer?): SecurityConfigurationConfigurer {
        // The language decides which writer runs, so it is read before any configurer is created.
        val language = model.configurationContext.sourceLanguage
        // For example, KOTLIN gives KotlinPasswordManagerConfigurer and JAVA gives the Java one;
        // any other language throws UnsupportedOperationException carrying its languageName, so
        // callers must expect that failure.
        return when(language) {
            SourceLanguage.JAVA -> JavaPasswordManagerConfigurer(model, hModule, parent)
            SourceLanguage.KOTLIN -> KotlinPasswordManagerConfigurer(model, hModule, parent)
            else -> throw UnsupportedOperationException("Unsupported language ${language.languageName}")
        }
    }

    override fun modelClass(): Class<PasswordManagementModel> {
        return PasswordManagementModel::class.java
    }
}
