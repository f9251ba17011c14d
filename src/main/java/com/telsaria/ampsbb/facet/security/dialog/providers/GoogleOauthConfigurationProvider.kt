/*
 * Declares the Google OAuth option by handing OauthConfigurationProvider the project, the GOOGLE
 * constant, its default presentation and a lambda copying the default Google scope onto its
 * receiver.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.security.oauth.DefaultOauthPresentations
import com.telsaria.ampsbb.security.oauth.DefaultOauthProviderModels
import com.intellij.openapi.project.Project

class GoogleOauthConfigurationProvider(project: Project) : OauthConfigurationProvider(
    project,
    OauthProvider.GOOGLE,
    DefaultOauthPresentations.GOOGLE,
    { scope = DefaultOauthProviderModels.GOOGLE.scope })
