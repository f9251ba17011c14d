/*
 * Offers CSRF protection as an HTTP Security option with a localized presentation. A lazily
 * created CsrfReader serves as the model reader, and CsrfConfigurable edits the CsrfModel.
 * CsrfConfigurer then applies the edited configuration to the module.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.CsrfConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.CsrfConfigurable
import com.telsaria.ampsbb.facet.security.readers.CsrfReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.CsrfModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

/**
 * Implements CSRF (Cross-Site Request Forgery) configuration for Spring Security
 */
class CsrfConfigurationProvider(
        project: Project
) : SecurityConfigurationProvider<CsrfModel> {

    /**
     * Built on first use and reused for every later call.
     */
    private val reader: CsrfReader by lazy { CsrfReader(project) }

    /**
     * Built anew on each read; the title comes from SpringSecurityBundle, and scopes is omitted,
     * so the default value of that parameter is used.
     */
    override val servicePresentation: ConfigurationPresentation get() = ConfigurationPresentation.Default(
            name = SpringSecurityBundle.message("security.wizard.csrf.dialog.title"),
            icon = SpringIcons.Security.csrf,
            category = "HTTP Security",
            helpId = SpringHelpConstants.SpringDoc.csrf
    )

    /**
     * The Class returned matches the CsrfModel type argument of the provider.
     */
    override fun modelClass(): Class<CsrfModel> = CsrfModel::class.java

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<CsrfModel> =
            CsrfConfigurable(context, servicePresentation)

    /**
     * Returns the same instance on every call; the first call triggers its creation from the
     * constructor's project.
     */
    override fun modelReader(): ModelReader<CsrfModel> = reader

    /**
     * The model, module and nullable parent are forwarded to CsrfConfigurer as they are.
     */
    override fun configurer(model: SpringSecurityConfigurationModel,
                            hModule: HModule,
                            parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer {

        // The same configurer is returned whatever the module's source language.
        return CsrfConfigurer(
                model, hModule, parent
        )
    }
}
