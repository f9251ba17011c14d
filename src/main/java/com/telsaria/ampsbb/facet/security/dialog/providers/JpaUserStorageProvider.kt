/*
 * Supplies the JPA user storage feature to the security configuration tooling. Unlike the
 * in-memory and JDBC providers, it has no model reader and no help id, and it reports Spring Data
 * JPA through dependencies(). The configurable and configurer are built on each call, and the
 * configurer is picked by the source language of the model's configuration context.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.configurer.userstorage.JavaJpaUserStorageConfigurer
import com.telsaria.ampsbb.facet.security.configurer.userstorage.KotlinJpaUserStorageConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.JpaUserStorageConfigurable
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.userstorage.JpaUserStorageModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class JpaUserStorageProvider(val project: Project) : SecurityConfigurationProvider<JpaUserStorageModel> {

    /**
     * helpId is null, and TOOL_WINDOW is missing from the scopes, so this feature is offered in
     * three places instead of the four used by the in-memory and JDBC providers.
     */
    override val servicePresentation: ConfigurationPresentation
        get() = ConfigurationPresentation.Default(
            "JPA User Storage",
            SpringIcons.Security.roleIcon,
            "User Storage",
            helpId = null,
            scopes = listOf(
                ConfigurationPresentation.Scope.EDIT_CONFIGURATION,
                ConfigurationPresentation.Scope.INSPECTOR,
                ConfigurationPresentation.Scope.PALETTE
            )
        )

    /**
     * Returns null because there is no reader for this model, so callers of modelReader() must
     * handle a missing reader.
     */
    override fun modelReader(): ModelReader<JpaUserStorageModel>? = null

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<JpaUserStorageModel> =
        JpaUserStorageConfigurable(context, servicePresentation)

    override fun configurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer =
        when (val language = model.configurationContext.sourceLanguage) {
            SourceLanguage.JAVA -> JavaJpaUserStorageConfigurer(model, hModule, parent)
            SourceLanguage.KOTLIN -> KotlinJpaUserStorageConfigurer(model, hModule, parent)
            else -> throw UnsupportedOperationException("Unsupported language ${language.languageName}")
        }

    /**
     * Lists just the Spring Data JPA candidate dependency.
     */
    override fun dependencies(): List<CandidateDependency> = listOf(CandidateDependencies.Spring.dataJpa)

    override fun modelClass(): Class<JpaUserStorageModel> = JpaUserStorageModel::class.java
}
