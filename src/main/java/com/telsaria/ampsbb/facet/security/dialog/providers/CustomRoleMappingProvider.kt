/*
 * Registers the custom role mapping option of the security dialog. It supplies a presentation
 * grouped under Authorization with a help reference. It builds a CustomRoleMappingConfigurable
 * from the dialog context to edit a CustomRoleMapperModel. It picks a configurer by the project's
 * source language, handing it the whole SpringSecurityConfigurationModel, the module and an
 * optional parent configurer.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.configurer.rolemapper.JavaRoleMapperConfigurer
import com.telsaria.ampsbb.facet.security.configurer.rolemapper.KotlinRoleMapperConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.CustomRoleMappingConfigurable
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.CustomRoleMapperModel
import com.telsaria.ampsbb.util.SpringIcons

class CustomRoleMappingProvider : SecurityConfigurationProvider<CustomRoleMapperModel> {

    /**
     * This is a getter, so every read builds a new Default. Its scopes are set to INSPECTOR and
     * PALETTE rather than left to the constructor's default.
     */
    override val servicePresentation: ConfigurationPresentation get() =
        ConfigurationPresentation.Default(
            "Custom Role Mapping",
            SpringIcons.Security.roleIcon,
            "Authorization",
            SpringHelpConstants.SpringDoc.customRoleMapping,
            scopes = listOf(ConfigurationPresentation.Scope.INSPECTOR, ConfigurationPresentation.Scope.PALETTE)
        )

    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<CustomRoleMapperModel> =
        CustomRoleMappingConfigurable(context, servicePresentation)

    override fun configurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer? {
        val language = model.configurationContext.sourceLanguage
        // Java and Kotlin each get their own configurer, and any other language throws
        // UnsupportedOperationException naming it. So despite the nullable return type, this
        // method never yields null.
        return when (language) {
            SourceLanguage.JAVA -> JavaRoleMapperConfigurer(model, hModule, parent)
            SourceLanguage.KOTLIN -> KotlinRoleMapperConfigurer(model, hModule, parent)
            else -> throw UnsupportedOperationException("Unsupported language ${language.languageName}")
        }
    }

    override fun modelClass(): Class<CustomRoleMapperModel> = CustomRoleMapperModel::class.java
}
