/*
 * Edits and stores a module's image settings. The module is used directly when the project has
 * exactly one; otherwise the user picks one. Its service supplies the saved model, or a default
 * one when none exists, and the dialog edits it.
 */
package com.telsaria.ampsbb.docker.buildpacks.actions

import com.telsaria.ampintellij.ui.dialog.ItemSelectionDialog
import com.telsaria.ampsbb.docker.buildpacks.DockerSpringModel
import com.telsaria.ampsbb.docker.buildpacks.DockerSpringService
import com.telsaria.ampsbb.docker.util.DockerBuildDialog
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.ModuleManager

class DockerConfigAction : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        e.project?.let { project ->

            val module = ModuleManager.getInstance(project).modules.let {
                if (it.size == 1) return@let it.first()

                // A null pick falls through to the elvis return and ends the action.
                return@let ItemSelectionDialog(project, it.toList()).showAndGetItem()
            } ?: return

            val service = DockerSpringService.getInstance(module) ?: return

            val model = service.getDockerSpringModel(module) ?: DockerSpringModel()

            // Saves only when the dialog closes with OK; on cancel nothing is stored.
            if (DockerBuildDialog(project, model).showAndGet()) {
                service.saveDockerSpringModel(module, model)
            }
        }
    }
}
