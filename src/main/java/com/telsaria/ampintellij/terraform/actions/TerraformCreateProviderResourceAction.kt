/*
 * A single popup entry that adds one resource kind to a fixed Terraform configuration. Its text
 * and icon come from the resource support. When chosen, it runs the module check and, if that
 * passes, calls addToModule.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupport
import com.telsaria.ampintellij.terraform.resources.addToModule
import com.telsaria.ampintellij.terraform.util.TFModuleCheckService
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class TerraformCreateProviderResourceAction(
    private val resourceSupport: TerraformResourceSupport,
    private val tfConfiguration: TFConfiguration
) : AnAction() {

    init {
        templatePresentation.text = resourceSupport.displayName
        templatePresentation.icon = resourceSupport.icon
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // If the check declines, nothing is added to the configuration.
        if (!TFModuleCheckService.getInstance(project).checkWithSuggestionDialog(tfConfiguration)) {
            return
        }
        resourceSupport.addToModule(project, tfConfiguration)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        // Coming-soon resources keep their entry but are disabled, so they cannot be run. Only
        // enablement changes here, not visibility.
        e.presentation.isEnabled = !resourceSupport.isComingSoon
    }
}
