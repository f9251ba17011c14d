/*
 * Base provider for OAuth 2.0 identity providers in the security dialog. It ties one OauthProvider
 * value and its presentation to three things: the dialog configurable, the reader that loads an
 * existing OauthProviderModel, and the OauthSecurityConfigurer that writes that model. Subclasses
 * supply only the provider, the presentation and an optional model initializer, and initModel is
 * handed unchanged to the configurable.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.OauthSecurityConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.OauthProviderConfigurable
import com.telsaria.ampsbb.facet.security.readers.OauthProviderReader
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.oauth.OauthProviderModel
import com.intellij.openapi.project.Project

abstract class OauthConfigurationProvider(
        val project: Project,
        private val oauthProvider: OauthProvider,
        private val presentation: ConfigurationPresentation,
        private val initModel: (OauthProviderModel.() -> Unit)? = null
) : SecurityConfigurationProvider<OauthProviderModel> {

    /**
     * Every OAuth provider built on this class reports false here unless it overrides the method.
     */
    override fun isConfigurationClassRequired() = false
    override val servicePresentation = presentation

    /**
     * The reader is built on the first modelReader call, and later calls reuse the same
     * OauthProviderReader for this provider instance.
     */
    private val reader: OauthProviderReader by lazy {
        OauthProviderReader(oauthProvider, project)
    }

    override fun configurable(context: SecurityConfigurationContext): OauthProviderConfigurable {
        return OauthProviderConfigurable(context, oauthProvider, presentation, initModel)
    }

    override fun modelReader(): ModelReader<OauthProviderModel> {
        return reader
    }

    /**
     * The return type is nullable, but this implementation always returns an
     * OauthSecurityConfigurer; parent is passed on so the configurer can nest under another.
     */
    override fun configurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer?): SecurityConfigurationConfigurer? {
        return OauthSecurityConfigurer(model, hModule, parent)
    }

    /**
     * The single dependency is the Spring OAuth2 candidate, resolved against the project through
     * byOrDefault.
     */
    override fun dependencies(): List<CandidateDependency> {
        return listOf(CandidateDependencies.Spring.oauth2.byOrDefault(project))
    }

    override fun modelClass(): Class<OauthProviderModel> {
        return OauthProviderModel::class.java
    }
}
