/*
 * Lets the user edit an existing security configuration class from the structure tree. The action
 * is offered only when the selected structure node is a SecurityClassNode. It opens
 * NewSecurityConfigurationDialog in EDIT_CONFIGURATION scope around that class, and
 * SecurityConfigurer applies the dialog's model once the user confirms.
 */
package com.telsaria.ampsbb.structure.configuration.security

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.NewSecurityConfigurationDialog
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

class EditSecurityConfigurationAction : BasePluginAnAction(SpringIcons.Configurations.securityIcon) {
    override fun update(e: AnActionEvent) {
        // Both a project and a SecurityClassNode selection are needed, so any other node type
        // hides the action.
        e.presentation.isEnabledAndVisible = e.project != null && StructureKeys.STRUCTURE_NODE.getData(e.dataContext) is SecurityClassNode
    }

    /**
     * update reads only the project and the data context, and it runs on the background thread
     * rather than the UI thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun doActionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // The cast relies on update having enabled the action only for a SecurityClassNode
        // selection.
        val selected = StructureKeys.STRUCTURE_NODE.getData(e.dataContext) as SecurityClassNode
        val securityConfiguration = selected.value
        // A class without a module ends the action before any dialog opens.
        val module = securityConfiguration.module ?: return
        val dialog = NewSecurityConfigurationDialog(
            SecurityConfigurationContext(project, module, null, scope = ConfigurationPresentation.Scope.EDIT_CONFIGURATION,
                classInfo = ExistingClassInfo(securityConfiguration)
            )
        )

        // If the dialog is cancelled, nothing is configured.
        if(dialog.showAndGet()) SecurityConfigurer(dialog.model, HModule.of(module)).configure()
    }
}
