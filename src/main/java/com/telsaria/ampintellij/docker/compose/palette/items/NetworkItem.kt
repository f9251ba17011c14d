/*
 * Adds a network to a compose file. The palette action collects the network's settings in
 * NetworkConfigurationDialog and writes them only after the user confirms.
 */
package com.telsaria.ampintellij.docker.compose.palette.items

import com.telsaria.ampintellij.docker.compose.palette.DockerComposePaletteCategories
import com.telsaria.ampintellij.docker.compose.palette.items.dialogs.NetworkConfigurationDialog
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon
import org.jetbrains.yaml.psi.YAMLFile

class NetworkItem : DockerComposePaletteItem(DockerComposePaletteCategories.COMPOSE_ELEMENTS, null) {

    override fun getCaption() = "Network"

    override fun getIcon(): Icon = DockerIcons.General.network

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        (psiFile as? YAMLFile)?.asComposeFile()?.let { composeFile ->
            val dialog = NetworkConfigurationDialog(composeFile)
            // A false result from showAndGet means the dialog was cancelled, so no edit is made.
            if (dialog.showAndGet()) {
                val model = dialog.getModel()
                // The edit runs as a write command, so the PSI change is allowed and undoes as one
                // step. The caret flag is ignored and the pair is split into the two arguments
                // addNetwork takes.
                WriteCommandAction.runWriteCommandAction(composeFile.project) {
                    composeFile.addNetwork(model.first, model.second)
                }
            }
        }
    }

}
