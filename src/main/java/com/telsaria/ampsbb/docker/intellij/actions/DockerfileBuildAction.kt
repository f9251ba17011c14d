/*
 * Builds the image of a Dockerfile chosen in a structure view. If the project already has a Docker
 * run configuration for that file, the first one is run directly with the default Run executor. If
 * not, DockerfileRunConfigurationCreator makes a build-only configuration and shows it in the run
 * configuration dialog. Only when the user confirms is it added to the project, selected and run,
 * so a cancel leaves the project's configurations unchanged.
 */
package com.telsaria.ampsbb.docker.intellij.actions

import com.telsaria.ampintellij.docker.structurepanel.DockerfileNode
import com.telsaria.ampintellij.ui.structure.node
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.RunDialog
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

class DockerfileBuildAction : AnAction() {

    init {
        templatePresentation.icon = AllIcons.Toolwindows.ToolWindowBuild
        templatePresentation.text = "Build"
    }

    /**
     * Shown only for DockerfileNode, the same check the push and modify actions use, so all three
     * appear together.
     */
    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        val descriptor = e.node()
        presentation.isEnabledAndVisible = descriptor is DockerfileNode
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // BGT runs update on a background thread, which works here because update only checks the
        // node type.
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        val dockerFileType = DockerFileDeploymentSourceType.getInstance()
        val existingConfigs = DockerRunConfig.Wrapper.dockerConfigs(project, virtualFile, dockerFileType!!)
        // Only the first matching configuration is used; any others for the same Dockerfile are
        // ignored.
        val existingSettings = existingConfigs.firstOrNull()?.settings
        if (existingSettings != null) {
            // An existing configuration is run as it is, without showing the dialog.
            ProgramRunnerUtil.executeConfiguration(existingSettings, DefaultRunExecutor.getRunExecutorInstance())
        } else {
            val settings = DockerfileRunConfigurationCreator.createRunConfiguration(project, virtualFile)
            // The title holds the file name, for example "Build Dockerfile"; the new settings are
            // not yet registered, so a cancel discards them.
            val dialogResult = RunDialog.editConfiguration(project, settings, "Build ${virtualFile.name}")
            if (dialogResult) {
                val runManager = RunManager.getInstance(project)
                // The configuration is added before it is selected, so the selection points to a
                // registered configuration, and that same configuration is then run.
                runManager.addConfiguration(settings)
                runManager.selectedConfiguration = settings
                ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance())
            }
        }
    }
}
