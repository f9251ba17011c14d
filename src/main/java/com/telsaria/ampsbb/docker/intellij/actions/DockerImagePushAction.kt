/*
 * Push action for Dockerfile nodes in a structure view. When run, it opens the push dialog, filled
 * in with an image name prefix taken from the Docker run configurations already set up for that
 * Dockerfile. Once the user confirms, it queues a background push task with the chosen registry,
 * source image and target name. update only decides visibility and runs on a background thread.
 */
package com.telsaria.ampsbb.docker.intellij.actions

import com.telsaria.ampintellij.docker.registry.push.DockerPushImageDialog
import com.telsaria.ampintellij.docker.registry.push.DockerPushTask
import com.telsaria.ampintellij.docker.structurepanel.DockerfileNode
import com.telsaria.ampintellij.ui.structure.node
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class DockerImagePushAction : AnAction() {

    init {
        templatePresentation.text = "Push Image..."
        templatePresentation.icon = AllIcons.Vcs.Push
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        // The prefix may be null when no existing configuration has an image tag, and the dialog
        // is then given null.
        val dialog = DockerPushImageDialog(project, getImagePrefixForDockerfile(project, virtualFile))
        if (dialog.showAndGet()) {
            // Cancelling the dialog, or confirming it without a registry or image, ends the action
            // silently without queuing a task.
            val registry = dialog.getRegistry() ?: return
            val image = dialog.getImage() ?: return
            val targetImageName = dialog.getTargetImage()
            DockerPushTask(project, image, targetImageName, registry).queue()
        }
    }

    /**
     * Configurations are checked in the order dockerConfigs returns them, and those without tags
     * are skipped; the first separate image tag found is cut at its first colon, so
     * "demo/service:1.0" gives "demo/service", while a tag without a colon is returned whole.
     */
    private fun getImagePrefixForDockerfile(project: Project, dockerfile: VirtualFile): String? {
        val dockerFileType = DockerFileDeploymentSourceType.getInstance()
        // The !! throws a NullPointerException if the Dockerfile deployment source type is not
        // available.
        val existingConfigs = DockerRunConfig.Wrapper.dockerConfigs(project, dockerfile, dockerFileType!!)
        for (config in existingConfigs) {
            val imageTag = config.deploymentConfiguration.separateImageTags.firstOrNull()
            if (imageTag != null)
                return imageTag.substringBefore(':')
        }
        return null
    }
    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        val descriptor = e.node()
        // Enabled and visibility are set together, so on other nodes the action is hidden rather
        // than greyed out.
        presentation.isEnabledAndVisible = descriptor is DockerfileNode
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

}
