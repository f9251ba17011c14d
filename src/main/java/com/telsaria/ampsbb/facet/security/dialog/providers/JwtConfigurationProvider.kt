/*
 * Registers JWT token setup as a security configuration entry under the Authorization category. It
 * supplies the presentation, a reader for existing JWT models, an editing configurable, a
 * configurer that writes the code, and the OAuth2 resource server dependency. The reader is built
 * once per provider instance and then shared by every modelReader call.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.JwtConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.JwtConfigurable
import com.telsaria.ampsbb.facet.security.readers.JwtReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.jwt.JwtModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

/**
 * Open so subclasses can change how JWT setup is presented or configured.
 */
open class JwtConfigurationProvider(val project: Project) : SecurityConfigurationProvider<JwtModel> {

    /**
     * Recomputed on each access. No scopes list is passed here, unlike the user storage providers,
     * so where this entry appears is left to the Default constructor.
     */
    override val servicePresentation: ConfigurationPresentation
        get() = ConfigurationPresentation.Default(
            "JWT Token",
            SpringIcons.Security.jwt,
            "Authorization",
            helpId = SpringHelpConstants.SpringDoc.jwt
        )

    /**
     * Built once, on first use.
     */
    private val reader by lazy { JwtReader(project) }

    override fun modelReader(): ModelReader<JwtModel> = reader

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<JwtModel> =
        JwtConfigurable(context, servicePresentation)

    /**
     * There is no source-language check here, so no language throws at this point, unlike the user
     * storage providers.
     */
    override fun configurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer = JwtConfigurer(model, hModule, parent)

    /**
     * The resource server dependency is resolved against this project with byOrDefault, so the
     * chosen artifact can differ between projects.
     */
    override fun dependencies(): List<CandidateDependency> = listOf(
        CandidateDependencies.Spring.Security.oauth2resourceServer.byOrDefault(project)
    )

    override fun modelClass(): Class<JwtModel> = JwtModel::class.java
}
