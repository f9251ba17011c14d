/*
 * Supplies a security palette entry that adds a Spring Authorization Server client: it gives its
 * caption and OAuth icon, resolves the project's client configuration provider, and returns a
 * fixed starter client model. The action itself is left to SecurityConfigurationItem, and these
 * overrides only supply its inputs.
 */
package com.telsaria.ampsbb.palette.security

import com.telsaria.ampsbb.facet.security.AuthorizationGrantType
import com.telsaria.ampsbb.facet.security.ClientAuthenticationMethod
import com.telsaria.ampsbb.facet.security.dialog.providers.OauthAuthorizationServerClientConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class OauthAuthorizationServerClientItem : SecurityConfigurationItem() {
    override fun getCaption(): String {
        return "Spring Authorization Server Client"
    }

    /**
     * Uses the same OAuth icon as the OIDC authentication item, so both entries look alike in the
     * palette.
     */
    override fun getIcon() = SpringIcons.Security.oauthIcon

    /**
     * The provider is looked up by class for the given project on each call, and the item keeps no
     * reference to it.
     */
    override fun configurationProvider(project: Project): SecurityConfigurationProvider<*> {
        return SecurityConfigurationProvider.provider(project, OauthAuthorizationServerClientConfigurationProvider::class.java)
    }

    /**
     * Builds a fixed starter client rather than reading the module: client id "client-id", secret
     * "secret", basic client-secret authentication, the client-credentials grant, and OpenID on.
     */
    override fun securityModel(configurationProvider: SecurityConfigurationProvider<*>, module: Module): SecurityModel? {
        // Both parameters are ignored, so every call, for any module, returns a new client named
        // "client" with identical registration values.
        return OauthAuthorizationServerModel.Client(
            name = "client",
            registration = OauthAuthorizationServerModel.Client.Registration(
                clientId = "client-id",
                clientSecret = "secret",
                clientAuthenticationMethods = setOf(ClientAuthenticationMethod.CLIENT_SECRET_BASIC.value),
                authorizationGrantTypes = setOf(AuthorizationGrantType.CLIENT_CREDENTIALS.value),
                scopes = setOf("openid")
            )
        )
    }
}
