/*
 * Reuses the inherited add-service action as a popup entry with its own text, description and
 * icon. The action is available during indexing (DumbAware), but only for Docker Compose YAML
 * files.
 */
package com.telsaria.ampintellij.docker.compose.actions.codeinsight

import com.telsaria.ampintellij.docker.compose.actions.AddComposeServiceAction
import com.telsaria.ampintellij.docker.compose.psi.isDockerCompose
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.DumbAware
import org.jetbrains.yaml.psi.YAMLFile

class AddComposeServicePopupAction : AddComposeServiceAction(), DumbAware {

    init {
        templatePresentation.let {
            it.description = DockerBundle.message("docker.add.service.description")
            it.text = DockerBundle.message("docker.add.service.action")
            it.icon = AllIcons.Webreferences.Server
        }
    }

    override fun update(e: AnActionEvent) {
        val yamlFile = e.getData(CommonDataKeys.PSI_FILE) as? YAMLFile
        // A missing or non-YAML file gives null, which maps to false, so the action is hidden
        // instead of keeping its previous state.
        e.presentation.isEnabledAndVisible = yamlFile?.isDockerCompose() ?: false
    }

    /**
     * Runs update off the UI thread because update reads the PSI file.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

}
