/*
 * Plugs LDAP authentication into the security configuration framework by giving, for one project,
 * the pieces a provider must supply: how the feature is shown, how its current model is read from
 * code, which settings UI edits it, which configurer writes it back, and which dependency it
 * needs. The reader is built once on first use and then shared. The presentation is rebuilt on
 * each access. Code generation picks a Java or Kotlin configurer from the model's source language.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.configurer.ldapauthentication.JavaLdapAuthenticationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.ldapauthentication.KotlinLdapAuthenticationConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.LdapAuthenticationConfigurable
import com.telsaria.ampsbb.facet.security.readers.LdapAuthenticationReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class LdapAuthenticationProvider(val project: Project) : SecurityConfigurationProvider<LdapAuthenticationModel> {

    /**
     * Created lazily on the first modelReader call and reused afterwards, so every read through
     * this provider goes through one LdapAuthenticationReader bound to the project.
     */
    private val reader by lazy {
        LdapAuthenticationReader(project)
    }

    /**
     * A custom getter, so each read returns a new presentation object, and configurable passes
     * that object on to the settings UI. The scopes list names the four places where this feature
     * is offered.
     */
    override val servicePresentation: ConfigurationPresentation get() {
        return ConfigurationPresentation.Default(
                "LDAP Authentication",
                SpringIcons.Security.ldapIcon,
                "User Storage",
                SpringHelpConstants.SpringDoc.ldapAuthentication,
                scopes = listOf(
                        ConfigurationPresentation.Scope.EDIT_CONFIGURATION,
                        ConfigurationPresentation.Scope.INSPECTOR,
                        ConfigurationPresentation.Scope.TOOL_WINDOW,
                        ConfigurationPresentation.Scope.PALETTE
                )
        )
    }

    override fun modelReader(): ModelReader<LdapAuthenticationModel> = reader

    override fun configurable(context: SecurityConfigurationContext): LdapAuthenticationConfigurable =
            LdapAuthenticationConfigurable(context, servicePresentation)

    override fun configurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer?): SecurityConfigurationConfigurer =
            when (model.configurationContext.sourceLanguage) {
                SourceLanguage.KOTLIN -> KotlinLdapAuthenticationConfigurer(model, hModule, parent)
                SourceLanguage.JAVA -> JavaLdapAuthenticationConfigurer(model, hModule, parent)
                else -> throw UnsupportedOperationException("Unsupported language ${model.configurationContext.sourceLanguage.languageName}")
            }


    override fun modelClass(): Class<LdapAuthenticationModel> = LdapAuthenticationModel::class.java

    override fun dependencies(): List<CandidateDependency> = listOf(CandidateDependencies.Spring.Security.ldap)
}
