/*
 * Registers the custom OAuth provider with its default presentation and no initializer block. Its
 * override of allowMultipleConfigurations returns true.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.security.oauth.DefaultOauthPresentations
import com.intellij.openapi.project.Project

class CustomOauthConfigurationProvider(
    project: Project
) : OauthConfigurationProvider(
        project,
        OauthProvider.CUSTOM,
        DefaultOauthPresentations.CUSTOM
) {
    override fun allowMultipleConfigurations(): Boolean {
        return true
    }
}
