/*
 * Supplies Spring Authorization Server configuration as a whole to the security configuration
 * framework and works on OauthAuthorizationServerModel. The reader is obtained as a project
 * service on each request. The configurable and configurer are built fresh per call from the given
 * context or model, and the presentation is rebuilt on every access. The required dependency is
 * the same entry that OauthAuthorizationServerClientConfigurationProvider asks for, resolved per
 * project.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.OauthAuthorizationServerConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.OauthAuthorizationServerConfigurable
import com.telsaria.ampsbb.facet.security.readers.OauthAuthorizationServerReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class OauthAuthorizationServerConfigurationProvider(val project: Project) : SecurityConfigurationProvider<OauthAuthorizationServerModel> {

    /**
     * No scopes argument is given, so this provider uses the Default constructor's default scopes,
     * while the client provider limits itself to the inspector.
     */
    override val servicePresentation: ConfigurationPresentation get() =
            ConfigurationPresentation.Default(
                    "Spring Authorization Server",
                    SpringIcons.Security.oauthIcon,
                    "Authorization",
                    SpringHelpConstants.SpringDoc.oauthAuthorizationServer
            )


    override fun modelReader(): ModelReader<OauthAuthorizationServerModel> =
            project.service<OauthAuthorizationServerReader>()

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<OauthAuthorizationServerModel> =
            OauthAuthorizationServerConfigurable(context, servicePresentation)

    override fun configurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer?): SecurityConfigurationConfigurer =
            OauthAuthorizationServerConfigurer(model, hModule, parent)

    override fun modelClass(): Class<OauthAuthorizationServerModel> = OauthAuthorizationServerModel::class.java

    override fun dependencies(): List<CandidateDependency> =
            listOf(CandidateDependencies.Spring.Security.oauth2authorizationServer.byOrDefault(this.project))
}
