/*
 * Registers Keycloak as an OAuth provider by giving the OAuth provider base class its enum
 * constant, its default presentation and a block that sets the model's scope from the Keycloak
 * defaults.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.security.oauth.DefaultOauthPresentations
import com.telsaria.ampsbb.security.oauth.DefaultOauthProviderModels
import com.intellij.openapi.project.Project

class KeycloakOauthConfigurationProvider(project: Project) : OauthConfigurationProvider(
    project,
    OauthProvider.KEYCLOAK,
    DefaultOauthPresentations.KEYCLOAK,
    {
        scope = DefaultOauthProviderModels.KEYCLOAK.scope
    }
)
