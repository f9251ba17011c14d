/*
 * Provides the Default User option of the security dialog, grouped under HTTP Security with no
 * help reference. It pairs a DefaultUserConfigurable for editing with a DefaultUserConfigurer for
 * the full security model, and offers a DefaultUserReader bound to the project as its model
 * reader. It reports that no configuration class is required for this option.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.DefaultUserConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.DefaultUserConfigurable
import com.telsaria.ampsbb.facet.security.readers.DefaultUserReader
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.DefaultUserModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class DefaultUserConfigurationProvider(project: Project) : SecurityConfigurationProvider<DefaultUserModel> {

    /**
     * This is built on the first modelReader call and reused afterwards. Kotlin's default lazy
     * mode synchronizes that first creation, so concurrent callers share one instance.
     */
    private val reader by lazy { DefaultUserReader(project) }

    override val servicePresentation: ConfigurationPresentation get() =
        ConfigurationPresentation.Default(
            "Default User",
            SpringIcons.Security.roleIcon,
            "HTTP Security",
            null)

    override fun isConfigurationClassRequired() = false

    override fun modelReader(): ModelReader<DefaultUserModel> = reader

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<DefaultUserModel> =
        DefaultUserConfigurable(context, servicePresentation)

    override fun configurer(
            model: SpringSecurityConfigurationModel,
            hModule: HModule,
            parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer = DefaultUserConfigurer(model, hModule, parent)

    override fun modelClass(): Class<DefaultUserModel> = DefaultUserModel::class.java
}
