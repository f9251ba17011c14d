/*
 * Declares the GitHub OAuth option by handing OauthConfigurationProvider the project, the GITHUB
 * constant, its default presentation and a lambda copying the default GitHub scope onto its
 * receiver.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.security.oauth.DefaultOauthPresentations
import com.telsaria.ampsbb.security.oauth.DefaultOauthProviderModels
import com.intellij.openapi.project.Project

class GithubOauthConfigurationProvider(project: Project) : OauthConfigurationProvider(
    project,
    OauthProvider.GITHUB,
    DefaultOauthPresentations.GITHUB,
    { scope = DefaultOauthProviderModels.GITHUB.scope })
