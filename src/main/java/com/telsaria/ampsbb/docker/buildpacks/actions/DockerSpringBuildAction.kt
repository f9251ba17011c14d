/*
 * Starts an image build without forced push. The module is the only one in the project or one the
 * user picks, and the action stops silently if there is no project, no pick or no applicable
 * service.
 */
package com.telsaria.ampsbb.docker.buildpacks.actions

import com.telsaria.ampintellij.ui.dialog.ItemSelectionDialog
import com.telsaria.ampsbb.docker.buildpacks.DockerSpringService
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.ModuleManager

class DockerSpringBuildAction : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val module = ModuleManager.getInstance(project).modules.let {
            if (it.size == 1) return@let it.first()

            return@let ItemSelectionDialog(project, it.toList()).showAndGetItem()
        } ?: return

        DockerSpringService.getInstance(module)?.runDockerBuildAction(module)
    }
}
