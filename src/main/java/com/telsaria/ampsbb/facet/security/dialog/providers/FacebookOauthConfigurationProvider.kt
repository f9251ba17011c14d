/*
 * Declares the Facebook OAuth option by handing OauthConfigurationProvider the project, the
 * FACEBOOK constant, its default presentation and a lambda copying the default Facebook scope onto
 * its receiver.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.security.oauth.DefaultOauthPresentations
import com.telsaria.ampsbb.security.oauth.DefaultOauthProviderModels
import com.intellij.openapi.project.Project

class FacebookOauthConfigurationProvider(project: Project) : OauthConfigurationProvider(
    project,
    OauthProvider.FACEBOOK,
    DefaultOauthPresentations.FACEBOOK,
    { scope = DefaultOauthProviderModels.FACEBOOK.scope })
