/*
 * Palette item that, when run in a file belonging to a module, builds a security configuration
 * context for that module, lets the user edit a security model in a dialog, and applies the result
 * through a configurer. The subclass supplies the configuration provider. securityModel seeds the
 * context's model, and the provider turns the context into the configurable that the dialog shows.
 * Only when the dialog is confirmed is its model wrapped into a configuration and run through
 * SecurityConfigurer.
 */
package com.telsaria.ampsbb.palette.security

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.action.SecurityConfigurationDialog
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.service.security.cachedModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class SecurityConfigurationItem : Item("Security") {


    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Files outside any module give no target to configure, so the action quietly does
        // nothing.
        val module = ModuleUtilCore.findModuleForFile(psiFile) ?: return


        val configurationProvider = configurationProvider(project)
        val context = SecurityConfigurationContext(project, module, configurationProvider, ConfigurationPresentation.Scope.PALETTE)
        // The model is placed on the context before the provider builds its configurable from that
        // context.
        context.model = securityModel(configurationProvider, module)

        val configurable = configurationProvider.configurable(context)

        val dialog = SecurityConfigurationDialog(project, configurable, context, false)
        if (dialog.showAndGet()) {
            val configuration = SpringSecurityConfigurationModel(context)
            // The configuration carries exactly one model, the one edited in the dialog, not the
            // cached starting model.
            configuration.securityModels = listOf(dialog.configurable.model)
            // Only the file's first property source is used; if it has none, null is passed.
            val configurer: SpringModuleConfigurer = SecurityConfigurer(configuration, HModule.of(module), PropertySource.create(psiFile).firstOrNull())
            configurer.configure()
        }


    }

    /**
     * By default this reuses the provider's cached model for the module, passing null as the
     * second argument; subclasses may override it to start from another model.
     */
    protected open fun securityModel(configurationProvider: SecurityConfigurationProvider<*>, module: Module): SecurityModel? {
        return configurationProvider.cachedModel(module, null)
    }

    abstract fun configurationProvider(project: Project): SecurityConfigurationProvider<*>
}
