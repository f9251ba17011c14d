/*
 * Palette action that configures JWT security for the module that owns the current file. It opens
 * a JwtConfigurationWizard seeded with the module's cached JWT model, or a new JwtModel when none
 * is cached. Only if the dialog is confirmed does it run SecurityConfigurer on the wizard's model,
 * writing to the file's first property source when one exists.
 */
package com.telsaria.ampsbb.palette.security

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.providers.JwtConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.wizard.JwtConfigurationWizard
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.jwt.JwtModel
import com.telsaria.ampsbb.service.security.cachedModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

import javax.swing.Icon

class JwtAuthenticationItem: Item("Security") {

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {

        // If the file belongs to no module, the action does nothing, because the context, the
        // cached lookup and the configurer all need the module.
        ModuleUtilCore.findModuleForFile(psiFile)?.let { module ->

            val wizard = JwtConfigurationWizard(SecurityConfigurationContext(module.project, module, null, ConfigurationPresentation.Scope.EDIT_CONFIGURATION)) {

                // The trailing lambda sets securityModels on the object the wizard passes in. The
                // elvis fallback means the wizard always starts with exactly one JWT model.
                val jwtModel = SecurityConfigurationProvider.provider(project, JwtConfigurationProvider::class.java).cachedModel(module, null) ?: JwtModel()
                it.securityModels = listOfNotNull(jwtModel)
            }
            if (wizard.showAndGet()) {
                // PropertySource.create may return no sources; firstOrNull then hands null to the
                // configurer.
                SecurityConfigurer(wizard.model, HModule.of(module), PropertySource.create(psiFile).firstOrNull()).configure()
            }
        }
    }

    override fun getCaption(): String {
        return "JWT Authentication"
    }

    override fun getIcon(): Icon {
        return SpringIcons.Security.jwt
    }
}
