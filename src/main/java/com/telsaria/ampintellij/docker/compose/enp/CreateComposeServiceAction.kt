/*
 * Action that adds the service for one Docker image support to a compose YAML file. Its menu text
 * and icon come from that support's info. When invoked, it needs a project and a passing
 * subscription check. It then passes the support, the file viewed as a compose file and the caret
 * flag to DockerImageSupport.addContainerToComposeFile.
 */
package com.telsaria.ampintellij.docker.compose.enp

import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.licensing.su.SubscriptionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.yaml.psi.YAMLFile

class CreateComposeServiceAction<TImage : DockerImageSupport<TImage>>(
        private val yamlFile: YAMLFile,
        private val container: TImage,
        private val insertToCaret: Boolean = false,
        ) : AnAction() {
    init {
        // Set once at construction, so each instance stays tied to a single support.
        templatePresentation.text = container.info.name
        templatePresentation.icon = container.info.icon
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // The action does nothing when noNeedToShowDialog returns false.
        if (!SubscriptionUtils.noNeedToShowDialog(project)) return
        DockerImageSupport.addContainerToComposeFile(container, yamlFile.asComposeFile(), insertToCaret)
    }
}
