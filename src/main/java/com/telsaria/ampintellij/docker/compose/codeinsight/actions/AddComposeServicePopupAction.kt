/*
 * Exposes the inherited add-service behaviour as a popup entry with its own text, description and
 * server icon. The entry is shown only while the current PSI file is YAML recognised as Docker
 * Compose.
 */
package com.telsaria.ampintellij.docker.compose.codeinsight.actions

import com.telsaria.ampintellij.docker.compose.actions.AddComposeServiceAction
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.compose.psi.isDockerCompose
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.DumbAware
import org.jetbrains.yaml.psi.YAMLFile

internal class AddComposeServicePopupAction : AddComposeServiceAction(), DumbAware {

    init {
        templatePresentation.description = DockerBundle.message("docker.add.service.description")
        templatePresentation.text = DockerBundle.message("docker.add.service.action")
        templatePresentation.icon = AllIcons.Webreferences.Server
    }

    /**
     * The background thread lets update read the PSI file without blocking the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    /**
     * A missing or non-YAML file hides and disables the action. Being DumbAware, the action is
     * also updated while indexes are being built.
     */
    override fun update(e: AnActionEvent) {
        val file = e.getData(CommonDataKeys.PSI_FILE) as? YAMLFile
        e.presentation.isEnabledAndVisible = file != null && file.isDockerCompose()
    }

}
