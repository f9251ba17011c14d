/*
 * Provides the form login option of the security dialog under Authorization, titled from a
 * SpringSecurityBundle message key rather than a literal string. A FormLoginConfigurable edits a
 * FormLoginModel, and a lazily created FormLoginReader supplies the model reader. A
 * FormLoginConfigurer receives the shared SpringSecurityConfigurationModel for the given module
 * together with an optional parent configurer.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.FormLoginConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.FormLoginConfigurable
import com.telsaria.ampsbb.facet.security.readers.FormLoginReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.form.FormLoginModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class FormLoginConfigurationProvider(project: Project) : SecurityConfigurationProvider<FormLoginModel> {

    /**
     * This is recomputed on every read, so the bundle message is looked up again each time the
     * presentation is requested.
     */
    override val servicePresentation: ConfigurationPresentation get() =
        ConfigurationPresentation.Default(
            SpringSecurityBundle.message("security.wizard.form-login.dialog.title"),
            SpringIcons.Security.formLogin,
            "Authorization",
            SpringHelpConstants.SpringDoc.form)
    /**
     * This is created from the constructor's project on the first modelReader call and reused
     * after that.
     */
    private val reader by lazy { FormLoginReader(project) }

    override fun modelReader(): ModelReader<FormLoginModel> = reader

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<FormLoginModel> =
        FormLoginConfigurable(context, servicePresentation)

    override fun configurer(
            model: SpringSecurityConfigurationModel,
            hModule: HModule,
            parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer = FormLoginConfigurer(model, hModule, parent)

    override fun modelClass(): Class<FormLoginModel> = FormLoginModel::class.java
}
