/*
 * Describes the Active Directory user-storage option to the security configuration tooling and
 * hands out the objects that work on its ActiveDirectoryAuthenticationModel. A reader built from
 * the project serves as the model reader, and the configurable edits the model in the dialog.
 * configurer turns the SpringSecurityConfigurationModel into a Java or Kotlin code generator,
 * chosen by the module's source language. The presentation is rebuilt on every read, so each
 * configurable receives its own instance with identical values.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.configurer.activedirectory.JavaActiveDirectoryAuthenticationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.activedirectory.KotlinActiveDirectoryAuthenticationConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.ActiveDirectoryAuthenticationConfigurable
import com.telsaria.ampsbb.facet.security.readers.ActiveDirectoryAuthenticationReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.ConfigurationPresentation.Scope.EDIT_CONFIGURATION
import com.telsaria.ampsbb.security.ConfigurationPresentation.Scope.INSPECTOR
import com.telsaria.ampsbb.security.ConfigurationPresentation.Scope.PALETTE
import com.telsaria.ampsbb.security.ConfigurationPresentation.Scope.TOOL_WINDOW
import com.telsaria.ampsbb.security.userstorage.ActiveDirectoryAuthenticationModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

/**
 * Implements Active Directory Authentication configuration
 */
class ActiveDirectoryAuthenticationProvider(val project: Project) :
        SecurityConfigurationProvider<ActiveDirectoryAuthenticationModel> {

    /**
     * The reader is built on first use, so creating the provider does not construct it; later
     * calls return the same instance.
     */
    private val reader: ActiveDirectoryAuthenticationReader by lazy { ActiveDirectoryAuthenticationReader(project) }

    /**
     * This is a getter, not a stored value: every access builds a new Default with the same
     * arguments. This is the only provider here that passes scopes, listing all four of
     * EDIT_CONFIGURATION, INSPECTOR, TOOL_WINDOW and PALETTE.
     */
    override val servicePresentation: ConfigurationPresentation get() = ConfigurationPresentation.Default(
            name = "Active Directory Authentication",
            icon = SpringIcons.Security.roleIcon,
            category = "User Storage",
            helpId = SpringHelpConstants.SpringDoc.activeDirectoryAuthentication,
            scopes = listOf(EDIT_CONFIGURATION, INSPECTOR, TOOL_WINDOW, PALETTE)
    )

    /**
     * Returns the lazily created reader; the first call here is what constructs it, using the
     * project given to this provider.
     */
    override fun modelReader(): ModelReader<ActiveDirectoryAuthenticationModel> = reader

    override fun modelClass(): Class<ActiveDirectoryAuthenticationModel> = ActiveDirectoryAuthenticationModel::class.java

    /**
     * Passes a freshly built presentation, so the dialog shows the same name, icon and help id as
     * listed above.
     */
    override fun configurable(context: SecurityConfigurationContext): SecurityProviderConfigurable<ActiveDirectoryAuthenticationModel> =
            ActiveDirectoryAuthenticationConfigurable(context, servicePresentation)

    /**
     * parent may be null and is forwarded unchanged along with the model and module.
     */
    override fun configurer(model: SpringSecurityConfigurationModel,
                            hModule: HModule,
                            parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer {
        // The configurer is picked by the source language of the configured module: Java and
        // Kotlin each have their own code generator.
        return when (model.configurationContext.sourceLanguage) {
            SourceLanguage.JAVA -> JavaActiveDirectoryAuthenticationConfigurer(
                    model, hModule, parent
            )
            // Any language other than Java or Kotlin falls to the else branch below and throws
            // UnsupportedOperationException naming the language, so no configurer is produced for
            // it.
            SourceLanguage.KOTLIN -> KotlinActiveDirectoryAuthenticationConfigurer(
                    model, hModule, parent
            )
            else -> throw UnsupportedOperationException("Unsupported language ${model.configurationContext.sourceLanguage.languageName}")
        }
    }

    /**
     * Applying this configuration requires the Spring Security LDAP dependency as a candidate for
     * the module.
     */
    override fun dependencies(): List<CandidateDependency> = listOf(CandidateDependencies.Spring.Security.ldap)

}
