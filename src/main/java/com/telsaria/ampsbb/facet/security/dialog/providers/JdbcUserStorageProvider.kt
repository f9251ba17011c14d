/*
 * Supplies the JDBC user storage feature to the security configuration tooling, with the same
 * structure as the in-memory provider but using JDBC-specific reader, editor panel and
 * configurers. The reader is created lazily once per provider and shared across modelReader()
 * calls. The presentation, configurable and configurer are built new on each call. configurer()
 * chooses between the Java and Kotlin configurers based on the source language in the model's
 * configuration context.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.configurer.userstorage.JavaJdbcUserStorageConfigurer
import com.telsaria.ampsbb.facet.security.configurer.userstorage.KotlinJdbcUserStorageConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.JdbcUserStorageConfigurable
import com.telsaria.ampsbb.facet.security.readers.JdbcUserStorageReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.userstorage.JdbcUserStorageModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class JdbcUserStorageProvider(val project: Project) : SecurityConfigurationProvider<JdbcUserStorageModel> {

    /**
     * Uses the same role icon, "User Storage" label and four scopes as the in-memory provider, so
     * only the title and help id tell the two apart. The presentation is rebuilt on every access.
     */
    override val servicePresentation: ConfigurationPresentation
        get() = ConfigurationPresentation.Default(
            "JDBC User Storage",
            SpringIcons.Security.roleIcon,
            "User Storage",
            helpId = SpringHelpConstants.SpringDoc.jdbcUserStorage,
            scopes = listOf(
                ConfigurationPresentation.Scope.EDIT_CONFIGURATION,
                ConfigurationPresentation.Scope.INSPECTOR,
                ConfigurationPresentation.Scope.TOOL_WINDOW,
                ConfigurationPresentation.Scope.PALETTE
            )
        )

    /**
     * Lazy: the reader is constructed on the first modelReader() call, not when the provider is
     * created.
     */
    private val reader by lazy { JdbcUserStorageReader(project) }

    override fun modelReader(): ModelReader<JdbcUserStorageModel> = reader

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<JdbcUserStorageModel> =
        JdbcUserStorageConfigurable(context, servicePresentation)

    override fun configurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer =
        when (val language = model.configurationContext.sourceLanguage) {
            SourceLanguage.JAVA -> JavaJdbcUserStorageConfigurer(model, hModule, parent)
            SourceLanguage.KOTLIN -> KotlinJdbcUserStorageConfigurer(model, hModule, parent)
            else -> throw UnsupportedOperationException("Unsupported language ${language.languageName}")
        }

    override fun modelClass(): Class<JdbcUserStorageModel> = JdbcUserStorageModel::class.java
}
