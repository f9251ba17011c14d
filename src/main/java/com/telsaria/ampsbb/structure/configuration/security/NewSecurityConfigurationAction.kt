/*
 * Creates a new security configuration through a wizard. customUpdate decides where the action
 * appears. createElements asks for a module, takes a SecurityConfigurationContext from the event
 * under SECURITY_CONFIGURATION_CONTEXT or builds a NEW_CONFIGURATION default for that module, and
 * shows SecurityConfigurationWizard. When the user confirms, SecurityConfigurer runs on the
 * wizard's model.
 */
package com.telsaria.ampsbb.structure.configuration.security

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.action.enableIfGlobalActionPlace
import com.telsaria.ampsbb.action.isFromConfigurationPopup
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.wizard.SecurityConfigurationWizard
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class NewSecurityConfigurationAction : SbbElementCreationAction(
    SpringSecurityBundle.message("security.configuration.name"),
    SpringIcons.Configurations.securityIcon
) {

    override fun customUpdate(e: AnActionEvent, project: Project) {
        // A true result from enableIfGlobalActionPlace ends the update here, so the checks below
        // are skipped.
        if (e.enableIfGlobalActionPlace()) return
        e.presentation.
            isEnabledAndVisible = isFromConfigurationPopup(e) || isNodeContextMenu(e, SpringSecurityConfigurationSection::class)
    }

    override fun createElements(project: Project, e: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {
        CompositeProjectUtils.selectModule(e) { module: Module ->
            val securityConfigurationContext = e.getData(SECURITY_CONFIGURATION_CONTEXT)

            // A context supplied through the event's data wins; without one, a fresh context for
            // the selected module is used.
            val context = securityConfigurationContext
                ?: getDefaultSecurityConfigurationContext(module)
            val wizard = SecurityConfigurationWizard(context)
            if (wizard.showAndGet()){
                SecurityConfigurer(wizard.model, HModule.of(module)).configure()
            }
        }
        // null is returned whatever the wizard did, so no PsiElements are handed back; any changes
        // come only from SecurityConfigurer.
        return null
    }

    companion object {
        const val ID = "com.telsaria.ampsbb.structure.configuration.security.NewSecurityConfigurationAction"
        /**
         * Callers that put a prepared context under this key make the wizard start from that
         * context instead of the default one.
         */
        val SECURITY_CONFIGURATION_CONTEXT = DataKey.create<SecurityConfigurationContext>("security.configuration.context")

        fun getDefaultSecurityConfigurationContext(module: Module): SecurityConfigurationContext{
            // No classInfo is passed here, unlike the edit action, which wraps the existing class
            // in ExistingClassInfo.
            return SecurityConfigurationContext(
                module.project,
                module,
                null,
                scope = ConfigurationPresentation.Scope.NEW_CONFIGURATION)
        }
    }
}
