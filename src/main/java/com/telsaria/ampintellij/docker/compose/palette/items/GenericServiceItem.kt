/*
 * Adds a hand-configured service to a compose file. The action asks for the service's settings in
 * a dialog and writes the result into the file only when the user confirms.
 */
package com.telsaria.ampintellij.docker.compose.palette.items

import com.telsaria.ampintellij.docker.compose.palette.DockerComposePaletteCategories
import com.telsaria.ampintellij.docker.compose.palette.items.dialogs.GenericServiceConfigurationDialogWrapper
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon
import org.jetbrains.yaml.psi.YAMLFile

class GenericServiceItem : DockerComposePaletteItem(DockerComposePaletteCategories.COMPOSE_ELEMENTS, null) {

    override fun getCaption() = "Service"

    override fun getIcon(): Icon = DockerIcons.General.service

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        (psiFile as? YAMLFile)?.asComposeFile()?.let { composeFile ->
            val dialog = GenericServiceConfigurationDialogWrapper(composeFile)
            // showAndGet blocks until the dialog closes, and cancelling leaves the file untouched.
            if (dialog.showAndGet()) {
                // The pair is read before the write action starts. Its two parts go to addService
                // with null as the third argument, and the caret flag is not used.
                val serviceModel = dialog.serviceModel
                // PSI edits must run inside a write action, and the command makes the insertion a
                // single undoable step.
                WriteCommandAction.runWriteCommandAction(composeFile.project) {
                    composeFile.addService(serviceModel.first, serviceModel.second, null)
                }
            }
        }
    }

}
