/*
 * Opens the run configuration editor for a Dockerfile's build configuration without running
 * anything. It edits the first existing Docker configuration for the file, or a new one made by
 * DockerfileRunConfigurationCreator when none exists. A new configuration is added to the project
 * and selected only if the dialog is confirmed. Like the build and push actions, it shows only on
 * Dockerfile nodes.
 */
package com.telsaria.ampsbb.docker.intellij.actions

import com.telsaria.ampintellij.docker.structurepanel.DockerfileNode
import com.telsaria.ampintellij.ui.structure.node
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.execution.RunManager
import com.intellij.execution.impl.RunDialog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

class ModifyDockerfileBuildAction : AnAction() {

    init {
        templatePresentation.text = "Modify Build Configuration..."
    }

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        val descriptor = e.node()
        presentation.isEnabledAndVisible = descriptor is DockerfileNode
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        val dockerFileType = DockerFileDeploymentSourceType.getInstance()
        val existingConfigs = DockerRunConfig.Wrapper.dockerConfigs(project, virtualFile, dockerFileType!!)
        val existingSettings = existingConfigs.firstOrNull()?.settings
        // existingSettings is kept apart from settings so the code below can tell whether settings
        // was just created.
        val settings = existingSettings
            ?: DockerfileRunConfigurationCreator.createRunConfiguration(project, virtualFile)
        val dialogResult = RunDialog.editConfiguration(project, settings, "Build ${virtualFile.name}")
        if (dialogResult) {
            // Only newly created settings are added and selected; an existing configuration is not
            // added again or reselected, and a cancel on new settings leaves them unregistered.
            if (existingSettings == null) {
                val runManager = RunManager.getInstance(project)
                runManager.addConfiguration(settings)
                runManager.selectedConfiguration = settings
            }
        }
    }
}
