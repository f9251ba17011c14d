/*
 * Offers configuration of one security provider for a module in the INSPECTOR scope.
 * actionPerformed reads the provider's current model for the given class. If that model is a
 * NavigatableSecurityModel with a PSI element, the action navigates there and stops. Otherwise the
 * model goes into a SecurityConfigurationContext and the provider's configurable is shown in
 * SecurityConfigurationDialog. On confirmation, the dialog's model is applied to the module by
 * SecurityConfigurer.
 */
package com.telsaria.ampsbb.facet.security.action

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.NavigatableSecurityModel
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.psi.PsiClass
import com.intellij.util.PsiNavigateUtil

/**
 * The action's name, description and icon are read once from the provider's servicePresentation
 * when the action is constructed.
 */
open class SecurityConfigurationAction(
        val module: Module,
        val configurationPsiClass: PsiClass?,
        val configurationProvider: SecurityConfigurationProvider<*>) : DumbAwareAction(configurationProvider.servicePresentation.name,
        configurationProvider.servicePresentation.description,
        configurationProvider.servicePresentation.icon) {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // A null configurationPsiClass gives a null classInfo, and that null is passed on to the
        // context.
        val classInfo = configurationPsiClass?.let { ExistingClassInfo(it) }
        val configurationContext =
                SecurityConfigurationContext(project, module, configurationProvider, ConfigurationPresentation.Scope.INSPECTOR,
                        classInfo = classInfo)
        val model = configurationProvider.modelReader()?.readModel(module, configurationPsiClass)
        if (model is NavigatableSecurityModel && model.psiElement != null) {
            PsiNavigateUtil.navigate(model.psiElement)
            return
        }
        // The model is set only after the navigation check, so the context carries it only when
        // the dialog is about to open.
        configurationContext.model = model

        val dialog = SecurityConfigurationDialog(project, configurationProvider.configurable(configurationContext),
                configurationContext, false)
        if (dialog.showAndGet()) {
            val springSecurityConfigurationModel = SpringSecurityConfigurationModel(configurationContext).apply {
                securityModels = listOf(dialog.configurable.model)
            }
            val hModule = HModule.of(module)
            SecurityConfigurer(springSecurityConfigurationModel, hModule).configure()
        }
    }

    /**
     * update may run on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
