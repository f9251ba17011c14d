/*
 * Supplies OAuth 2.0 login to the security configuration framework for one project. It gives a
 * presentation under the Authorization group, a lazily created OauthLoginReader, an
 * OauthLoginConfigurable for editing and an OauthLoginConfigurer that writes code back. The
 * required dependency is resolved against the project on each call rather than fixed once.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.OauthLoginConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.OauthLoginConfigurable
import com.telsaria.ampsbb.facet.security.readers.OauthLoginReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.oauth.OauthLoginModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class Oauth2LoginConfigurationProvider(val project: Project) : SecurityConfigurationProvider<OauthLoginModel> {

    /**
     * Built on the first modelReader call; the same reader is returned every time after that.
     */
    private val reader by lazy {
        OauthLoginReader(project)
    }

    /**
     * No scopes are passed, so the Default constructor's default scope list applies. A new object
     * is built on every read.
     */
    override val servicePresentation: ConfigurationPresentation get() {
        return ConfigurationPresentation.Default(
                "OAuth 2.0 Login",
                SpringIcons.Security.oauthIcon,
                "Authorization",
                SpringHelpConstants.SpringDoc.oauthLogin
        )
    }

    override fun modelReader(): ModelReader<OauthLoginModel> = reader

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<OauthLoginModel> =
            OauthLoginConfigurable(context, servicePresentation)

    override fun configurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer?): SecurityConfigurationConfigurer =
            OauthLoginConfigurer(model, hModule, parent)

    override fun modelClass(): Class<OauthLoginModel> = OauthLoginModel::class.java

    override fun dependencies(): List<CandidateDependency> =
            listOf(CandidateDependencies.Spring.oauth2.byOrDefault(this.project))
}
