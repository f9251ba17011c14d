/*
 * A palette entry that configures security for one provider against an existing class. The
 * provider supplies the caption, category and icon. actionPerformed builds a context with the
 * PALETTE scope and derives a configurable from it. It then shows the dialog. Only when the user
 * confirms does it wrap the dialog's model in a SpringSecurityConfigurationModel and apply it to
 * the class's module through SecurityConfigurer.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.action.SecurityConfigurationDialog
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile

/**
 * The category can be overridden by the caller, but it defaults to the provider's presentation
 * category. The icon always comes from the provider.
 */
class SecurityProviderItem(
    val psiClass: PsiClass,
    val provider: SecurityConfigurationProvider<*>,
    category: String = provider.servicePresentation.category
) : Item(category, provider.servicePresentation.icon) {

    override fun getCaption() = provider.servicePresentation.name

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {

        // If the class belongs to no module, nothing is shown and nothing changes.
        val module = psiClass.module ?: return
        val context = SecurityConfigurationContext(
            project, module, provider, scope = ConfigurationPresentation.Scope.PALETTE, classInfo = ExistingClassInfo(psiClass)
        )
        val configurable = provider.configurable(context)
        // The dialog gets the same context as the configurable, so both see the palette scope and
        // the existing class.
        val dialog = SecurityConfigurationDialog(project, configurable, context, isConfigurationClassRequired = false)

        // Cancelling the dialog leaves the project untouched.
        if (dialog.showAndGet()) {
            val securityConfig = SpringSecurityConfigurationModel(context)
            val model = dialog.configurable.model
            // The configuration holds exactly one model, the one edited in this dialog.
            securityConfig.securityModels = listOf(model)
            val configurer: SpringModuleConfigurer =
                SecurityConfigurer(securityConfig, HModule.of(module))
            configurer.configure()
        }
    }
}
