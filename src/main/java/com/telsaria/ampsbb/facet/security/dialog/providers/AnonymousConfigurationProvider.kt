/*
 * Registers the anonymous-access option with the security configuration tooling under the HTTP
 * Security category with a localized name. It supplies an AnonymousReader as the model reader and
 * a configurable for editing the AnonymousModel. It also supplies a single configurer that works
 * on the edited SpringSecurityConfigurationModel.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.AnonymousConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.AnonymousConfigurable
import com.telsaria.ampsbb.facet.security.readers.AnonymousReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.anonymous.AnonymousModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

/**
 * Provides the anonymous-access configuration, shown under the HTTP Security category.
 */
class AnonymousConfigurationProvider(
        project: Project
) : SecurityConfigurationProvider<AnonymousModel> {

    /**
     * Created lazily on first call to modelReader, then reused.
     */
    private val reader: AnonymousReader by lazy { AnonymousReader(project) }

    /**
     * Recomputed on each access; the name is looked up from SpringSecurityBundle by key, and
     * scopes is left out so the parameter's default applies.
     */
    override val servicePresentation: ConfigurationPresentation get() = ConfigurationPresentation.Default(
            name = SpringSecurityBundle.message("security.wizard.anonymous.dialog.title"),
            icon = SpringIcons.Security.anonymous,
            category = "HTTP Security",
            helpId = SpringHelpConstants.SpringDoc.anonymous
    )

    /**
     * Receives a newly built presentation whose values match what servicePresentation reports.
     */
    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<AnonymousModel> =
            AnonymousConfigurable(context, servicePresentation)

    /**
     * project is a plain constructor parameter, not a property; the lazy initializer captures it
     * so the reader can be built on the first call here.
     */
    override fun modelReader(): ModelReader<AnonymousModel> = reader

    override fun modelClass(): Class<AnonymousModel> = AnonymousModel::class.java

    /**
     * The model, module and nullable parent are handed to AnonymousConfigurer exactly as given.
     */
    override fun configurer(model: SpringSecurityConfigurationModel,
                            hModule: HModule,
                            parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer {

        // One configurer serves every source language; no language check is made here.
        return AnonymousConfigurer(
                model, hModule, parent
        )
    }
}
