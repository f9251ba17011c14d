/*
 * Shared base for the Terraform runtime actions: it turns the selected virtual file into a
 * configuration and passes it to the subclass. Both update and actionPerformed resolve the
 * configuration again from the event, so the action is only run or shown when the selection is a
 * directory with a configuration. Update hides the action when the module check fails. It disables
 * the action while the runtime view shows a running process for that configuration.
 */
package com.telsaria.ampintellij.terraform.actions.runtime

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationPsi
import com.telsaria.ampintellij.terraform.runtime.view.TerraformRuntimeViewManager
import com.telsaria.ampintellij.terraform.util.TFModuleCheckService
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager

abstract class TerraformRuntimeActionBase : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        // Missing project or configuration makes the click do nothing; update has normally hidden
        // the action in that case.
        val project = e.project ?: return
        val tfModule = getTfModule(e) ?: return
        actionPerformed(e, project, tfModule)
    }

    abstract fun actionPerformed(e: AnActionEvent, project: Project, tfConfiguration: TFConfiguration)

    override fun update(e: AnActionEvent) {
        val project = e.project
        val tfModule = getTfModule(e)
        if (project != null && tfModule != null) {
            update(e, project, tfModule)
        } else {
            // Hides the action when there is no project or the selection yields no configuration.
            e.presentation.isEnabledAndVisible = false
        }
    }

    open fun update(e: AnActionEvent, project: Project, tfConfiguration: TFConfiguration) {
        if (!TFModuleCheckService.getInstance(project).check(tfConfiguration)) {
            e.presentation.isEnabledAndVisible = false
            return
        }
        val node = TerraformRuntimeViewManager.getInstance(project).getNode(tfConfiguration)
        // Only enablement changes here, so the action stays visible but greyed out while a process
        // is running.
        e.presentation.isEnabled = node == null || !node.hasCurrentProcess()
    }

    private fun getTfModule(e: AnActionEvent): TFConfiguration? {
        val project = e.project ?: return null
        val data = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return null
        // findDirectory gives null for a plain file, so selecting a file rather than a folder
        // hides the action.
        val directory = PsiManager.getInstance(project).findDirectory(data) ?: return null
        return TFConfigurationPsi.getInstance(directory)
    }

    /**
     * Update runs on a background thread, which lets the PSI lookup in getTfModule stay off the UI
     * thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

}
