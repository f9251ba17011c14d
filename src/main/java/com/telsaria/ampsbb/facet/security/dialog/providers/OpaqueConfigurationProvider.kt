/*
 * Provides the opaque-token option of the security dialog under the Authorization category. It
 * builds an OpaqueConfigurable from the current presentation and exposes a lazily created
 * OpaqueReader for existing settings. It also returns an OpaqueConfigurer that writes the chosen
 * OpaqueModel beneath an optional parent configurer. Its one dependency is the Spring Security
 * OAuth2 resource server candidate.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.OpaqueConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.OpaqueConfigurable
import com.telsaria.ampsbb.facet.security.readers.OpaqueReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.opaque.OpaqueModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class OpaqueConfigurationProvider(val project: Project) : SecurityConfigurationProvider<OpaqueModel> {

    /**
     * The reader is built on the first modelReader call and shared by every later call.
     */
    private val reader: OpaqueReader by lazy {
        OpaqueReader(project)
    }

    /**
     * This is a getter, so each read builds a new Default presentation; the configurable keeps
     * whichever instance it was given when created.
     */
    override val servicePresentation: ConfigurationPresentation
        get() = ConfigurationPresentation.Default(
                "Opaque Token",
                SpringIcons.Security.opaque,
                SecurityCategories.AUTHORIZATION,
                SpringHelpConstants.SpringDoc.opaque
        )

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<OpaqueModel> {
        return OpaqueConfigurable(context, servicePresentation)
    }

    override fun modelReader(): ModelReader<OpaqueModel> {
        return reader
    }

    /**
     * The return type is non-null here, unlike the nullable type in the OAuth base, so callers of
     * this provider always get a configurer.
     */
    override fun configurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer?): SecurityConfigurationConfigurer {
        return OpaqueConfigurer(model, hModule, parent)
    }

    override fun dependencies(): List<CandidateDependency> {
        // byOrDefault resolves the candidate against this project; the list always has exactly one
        // entry.
        return listOf(CandidateDependencies.Spring.Security.oauth2resourceServer.byOrDefault(project))
    }

    override fun modelClass(): Class<OpaqueModel> {
        return OpaqueModel::class.java
    }
}
