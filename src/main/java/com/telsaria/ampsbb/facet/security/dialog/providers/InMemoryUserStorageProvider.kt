/*
 * Supplies the in-memory user storage feature to the security configuration tooling: a
 * presentation with the scopes where the feature appears, a reader, an editor panel, a configurer
 * chosen by source language, and the model class. The headers and JDBC providers build their
 * readers lazily, but this one creates its reader when the provider is constructed and returns
 * that instance from every modelReader() call. The configurer depends on the model's configuration
 * context, so it can only be produced once that context names a supported language.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.configurer.userstorage.JavaInMemoryUserStorageConfigurer
import com.telsaria.ampsbb.facet.security.configurer.userstorage.KotlinInMemoryUserStorageConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.InMemoryUserStorageConfigurable
import com.telsaria.ampsbb.facet.security.readers.InMemoryUserStorageReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.userstorage.InMemoryUserStorageModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class InMemoryUserStorageProvider(val project: Project) : SecurityConfigurationProvider<InMemoryUserStorageModel> {

    /**
     * Rebuilt on each access. The scopes list controls where the feature is offered, and here it
     * holds all four scopes used in these providers.
     */
    override val servicePresentation: ConfigurationPresentation
        get() = ConfigurationPresentation.Default(
            "In Memory User Storage",
            SpringIcons.Security.roleIcon,
            "User Storage",
            helpId = SpringHelpConstants.SpringDoc.inMemoryUserStorage,
            scopes = listOf(
                ConfigurationPresentation.Scope.EDIT_CONFIGURATION,
                ConfigurationPresentation.Scope.INSPECTOR,
                ConfigurationPresentation.Scope.TOOL_WINDOW,
                ConfigurationPresentation.Scope.PALETTE
            )
    )

    /**
     * Built eagerly during construction, so creating the provider also constructs a reader for the
     * project, even if modelReader() is never called.
     */
    private val inMemoryUserStorageReader = InMemoryUserStorageReader(project)

    override fun modelReader(): ModelReader<InMemoryUserStorageModel> = inMemoryUserStorageReader

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<InMemoryUserStorageModel> =
        InMemoryUserStorageConfigurable(context, servicePresentation)

    override fun configurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer =
        when (val language = model.configurationContext.sourceLanguage) {
            SourceLanguage.JAVA -> JavaInMemoryUserStorageConfigurer(model, hModule, parent)
            SourceLanguage.KOTLIN -> KotlinInMemoryUserStorageConfigurer(model, hModule, parent)
            else -> throw UnsupportedOperationException("Unsupported language ${language.languageName}")
        }

    override fun modelClass(): Class<InMemoryUserStorageModel> = InMemoryUserStorageModel::class.java
}
