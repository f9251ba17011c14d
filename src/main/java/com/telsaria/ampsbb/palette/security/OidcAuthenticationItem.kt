/*
 * Palette action that configures OIDC login for the module that owns the current file. The user
 * first picks a property source. OAuth models already in that source are read to seed an
 * OidcConfigurationWizard, and on confirmation SecurityConfigurer applies the edited model. The
 * whole wizard flow runs inside the selection callback, so it depends on a source being chosen.
 */
package com.telsaria.ampsbb.palette.security

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.util.PropertySourceSelector
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.providers.OauthConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.readers.OauthProviderReader
import com.telsaria.ampsbb.facet.security.wizard.OidcConfigurationWizard
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

import javax.swing.Icon

class OidcAuthenticationItem : Item("Security") {

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {

        // Files outside any module are ignored. insertToCaretPosition goes to the source selector,
        // and the callback receives the chosen source.
        ModuleUtilCore.findModuleForFile(psiFile)?.let { module ->

            PropertySourceSelector.selectPropertySource(psiFile, insertToCaretPosition) { propertySource ->
                val wizard = OidcConfigurationWizard(SecurityConfigurationContext(
                    module.project,
                    module,
                    null,
                    ConfigurationPresentation.Scope.EDIT_CONFIGURATION)
                ) {
                    // Queries every registered provider and keeps only OauthConfigurationProvider
                    // instances whose reader is an OauthProviderReader. It reads all models each
                    // of those finds in the chosen source and takes the first. If no provider
                    // matches or nothing is found, the result is null.
                    val securityModel = SecurityConfigurationProvider.providers(project)
                        .filterIsInstance<OauthConfigurationProvider>()
                        .mapNotNull { it.modelReader() as? OauthProviderReader }
                        .flatMap { it.readModelsFromPropertyFile(propertySource) }
                        .firstOrNull()

                    // Tags the found model as coming from properties. The safe call skips this
                    // when nothing was found, and listOfNotNull then gives the wizard an empty
                    // model list instead of a null entry.
                    securityModel?.source = SecurityModelSource.PROPERTIES
                    it.securityModels = listOfNotNull(securityModel)
                }
                // showAndGet returns false on cancel, so nothing is written unless the dialog is
                // confirmed.
                if (wizard.showAndGet()) {
                    // The configuration is written to the same property source that was picked
                    // for reading above.
                    SecurityConfigurer(wizard.model, HModule.of(module), propertySource).configure()
                }
            }
        }
    }

    override fun getCaption(): String {
        return "OIDC Authentication"
    }

    override fun getIcon(): Icon {
        return SpringIcons.Security.oauthIcon
    }


}
