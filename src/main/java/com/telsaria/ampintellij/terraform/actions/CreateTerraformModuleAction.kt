/*
 * Creates a new Terraform module directory from a dialog. actionPerformed picks a starting
 * directory, shows CreateTerraformConfigurationDialog, and then, in one write command, creates a
 * folder holding main.tf and, if asked, variables.tf and outputs.tf. It then opens main.tf.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampdepl.action.isGlobalActionPlace
import com.telsaria.ampdepl.action.isNavigatorContextMenu
import com.telsaria.ampintellij.terraform.AmplicodeTerraformBundle
import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.intellij.ide.actions.CreateInDirectoryActionBase
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile

class CreateTerraformModuleAction : CreateInDirectoryActionBase() {

    init {
        templatePresentation.icon = AmplicodeTerraformIcons.terraform
        templatePresentation.text = AmplicodeTerraformBundle.message("terraform.module")
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // The dialog starts at the selected file only if that file is a directory. A plain file or
        // no selection falls back to the guessed project root.
        val parentDir = e.getData(CommonDataKeys.VIRTUAL_FILE)?.takeIf { it.isDirectory }
            ?: ProjectUtil.guessProjectDir(project)

        val dialog = CreateTerraformConfigurationDialog(project, directory = parentDir)

        // Cancelling the dialog ends the action before anything is created.
        if (!dialog.showAndGet()) return

        val name = dialog.name
        // If the dialog gives no directory, nothing is created.
        val dir = dialog.dir ?: return
        // All file system changes happen inside one write command, so they count as a single
        // undoable step.
        WriteCommandAction.runWriteCommandAction(project) {
            val configDir = dir.createChildDirectory(this, name)
            val mainFile = configDir.createChildData(this, "main.tf")
            if (dialog.createAdditionalFiles) {
                configDir.createChildData(this, "variables.tf")
                configDir.createChildData(this, "outputs.tf")
            }

            // Navigation requests focus, so main.tf opens in the editor even when the two extra
            // files are also created.
            OpenFileDescriptor(project, mainFile).navigate(true)
        }
    }

    /**
     * Beyond the base class check, the action is also offered in global action places and in the
     * navigator context menu.
     */
    override fun isAvailable(e: AnActionEvent): Boolean = super.isAvailable(e)
        || e.isGlobalActionPlace()
        || e.isNavigatorContextMenu()

}
