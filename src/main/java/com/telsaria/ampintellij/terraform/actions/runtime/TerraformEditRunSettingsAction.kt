/*
 * Toolbar action that opens the stored apply settings for the selected configuration through the
 * run settings service, not the runtime service. It is still disabled while a process for that
 * configuration runs.
 */
package com.telsaria.ampintellij.terraform.actions.runtime

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.runtime.TerraformRunSettingsService
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class TerraformEditRunSettingsAction : TerraformRuntimeActionBase() {
    init {
        templatePresentation.text = "Edit Run Settings"
        templatePresentation.icon = AllIcons.Actions.Edit
    }

    /**
     * Called only after the base class has resolved a project and a configuration.
     */
    override fun actionPerformed(e: AnActionEvent, project: Project, tfConfiguration: TFConfiguration) {
        TerraformRunSettingsService.getInstance(project).editStoredApplySettings(tfConfiguration)
    }

}
