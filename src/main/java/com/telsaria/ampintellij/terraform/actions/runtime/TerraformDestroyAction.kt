/*
 * Toolbar action that runs a destroy through the project's Terraform runtime service on the
 * configuration the base class finds for the selected directory.
 */
package com.telsaria.ampintellij.terraform.actions.runtime

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.runtime.TerraformRuntimeService
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class TerraformDestroyAction : TerraformRuntimeActionBase() {

    init {
        templatePresentation.text = "Destroy"
        templatePresentation.icon = AllIcons.Run.Stop
    }

    /**
     * Called only after the base class has resolved a project and a configuration, so neither is
     * null here.
     */
    override fun actionPerformed(e: AnActionEvent, project: Project, tfConfiguration: TFConfiguration) {
        TerraformRuntimeService.getInstance(project).destroy(tfConfiguration)
    }

}
