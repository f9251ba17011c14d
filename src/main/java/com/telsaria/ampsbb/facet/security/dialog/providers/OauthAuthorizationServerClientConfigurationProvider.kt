/*
 * Supplies the client part of Spring Authorization Server configuration and works on the nested
 * OauthAuthorizationServerModel.Client type. It is offered only in the inspector scope. Its reader
 * is not created here; it is looked up as a project service on each modelReader call, so the
 * service container decides its lifetime. Editing goes through AuthorizationClientConfigurable and
 * writing back through OauthAuthorizationClientConfigurer. It asks for the same dependency entry
 * as OauthAuthorizationServerConfigurationProvider.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.OauthAuthorizationClientConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.AuthorizationClientConfigurable
import com.telsaria.ampsbb.facet.security.readers.OauthAuthorizationServerClientReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class OauthAuthorizationServerClientConfigurationProvider(val project: Project) : SecurityConfigurationProvider<OauthAuthorizationServerModel.Client> {


    override val servicePresentation: ConfigurationPresentation get() =
            ConfigurationPresentation.Default(
                    "Spring Authorization Server Client",
                    SpringIcons.Security.oauthIcon,
                    "Authorization",
                    SpringHelpConstants.SpringDoc.oauthAuthorizationServer,
                    scopes = listOf(ConfigurationPresentation.Scope.INSPECTOR)
            )

    override fun modelReader(): ModelReader<OauthAuthorizationServerModel.Client> =
            project.service<OauthAuthorizationServerClientReader>()

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<OauthAuthorizationServerModel.Client> =
            AuthorizationClientConfigurable(context, servicePresentation, null)

    override fun configurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer?): SecurityConfigurationConfigurer =
            OauthAuthorizationClientConfigurer(model, hModule, parent)

    override fun modelClass(): Class<OauthAuthorizationServerModel.Client> = OauthAuthorizationServerModel.Client::class.java

    override fun dependencies(): List<CandidateDependency> =
            listOf(CandidateDependencies.Spring.Security.oauth2authorizationServer.byOrDefault(this.project))
}
