/*
 * Adds a new Compose service that extends an existing one. The action is only offered for Docker
 * Compose YAML files. A dialog collects the new service name and the base service and file. One
 * write command then inserts a service that holds only an extends entry, and it declares the
 * volume sources that the base service's merged configuration uses.
 */
package com.telsaria.ampintellij.docker.compose.actions.codeinsight

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.Extends
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.psi.isDockerCompose
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.licensing.su.SubscriptionUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import org.jetbrains.yaml.psi.YAMLFile

class AddComposeExtendsServiceAction : AnAction() {

    init {
        templatePresentation.let {
            it.text = DockerBundle.message("compose.add.extends.service.action")
            it.description = DockerBundle.message("compose.add.extends.service.description")
            it.icon = AllIcons.Webreferences.Server
        }
    }

    /**
     * update reads PSI data, so it runs off the UI thread and must do no UI work.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        // Hidden by default, so an early return (no PSI file, or one that is not YAML) leaves the
        // action unavailable.
        e.presentation.isEnabledAndVisible = false
        val yamlFile = e.getData(CommonDataKeys.PSI_FILE) as? YAMLFile ?: return
        e.presentation.isEnabledAndVisible = yamlFile.isDockerCompose()
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // When this check returns false, the action does nothing further.
        if (SubscriptionUtils.noNeedToShowDialog(project)) {
            val yamlFile = e.getData(CommonDataKeys.PSI_FILE) as? YAMLFile ?: return
            val composeFile = yamlFile.asComposeFile()

            val dialog = CreateExtendsServiceDialog(project, composeFile)
            if (dialog.showAndGet()) {
                // A confirmed dialog can still give null data, and then nothing is written.
                val data = dialog.getData() ?: return
                // Inserting the service and declaring its volumes run inside one write command, so
                // they apply together as a single undoable step.
                WriteCommandAction.runWriteCommandAction(project) {

                    // Only the extends entry is set; the new service gets everything else through
                    // the referenced service in the referenced file.
                    val beanTemplate = ComposeServiceModel.Mutable(
                        extends = Extends.Mutable(data.service, data.file)
                    )

                    val modelOffset = DockerImageSupport.getInsertOffsetFromCaret(composeFile)
                    // The offset derived from the caret is passed through fixInsertOffset, and the
                    // new service is inserted at the adjusted value.
                    val offset = DockerImageSupport.fixInsertOffset(composeFile, modelOffset)

                    composeFile.addService(data.name, beanTemplate, offset)

                    // The base service's merged volumes are scanned; entries for which isVolume()
                    // is false are dropped, and entries with no source are skipped.
                    data.descriptor.composeService
                        .merged
                        .volumes
                        .filter { it.isVolume() }
                        .mapNotNull { it.source }
                        .forEach {
                            // Called once per source, repeats included, and the method itself
                            // decides whether a declaration is added.
                            composeFile.addVolumeDeclarationIfRequired(it)
                        }
                }
            }
        }
    }
}
