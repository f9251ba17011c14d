/*
 * Okta variant of the OAuth provider; its initializer copies the default Okta scope into the model
 * that the configurable receives.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.security.oauth.DefaultOauthPresentations
import com.telsaria.ampsbb.security.oauth.DefaultOauthProviderModels
import com.intellij.openapi.project.Project

class OktaOauthConfigurationProvider(project: Project) : OauthConfigurationProvider(project, OauthProvider.OKTA, DefaultOauthPresentations.OKTA, {
    scope = DefaultOauthProviderModels.OKTA.scope
})
