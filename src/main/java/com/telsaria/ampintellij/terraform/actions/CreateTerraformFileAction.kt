/*
 * Action that creates an empty Terraform file in a chosen directory. It opens
 * CreateTerraformFileConfigurationDialog seeded with the selected virtual file. On OK it creates
 * the file inside a write command and opens it in the editor. isAvailable shows the action only
 * when there is a project and the selected file is a Terraform directory.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampdepl.action.isGlobalActionPlace
import com.telsaria.ampdepl.action.isNavigatorContextMenu
import com.telsaria.ampintellij.terraform.AmplicodeTerraformBundle
import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.util.isTerraformDir
import com.intellij.ide.actions.CreateInDirectoryActionBase
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.OpenFileDescriptor

class CreateTerraformFileAction : CreateInDirectoryActionBase() {

    init {
        templatePresentation.apply {
            icon = AmplicodeTerraformIcons.terraform
            text = AmplicodeTerraformBundle.message("terraform.file")
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val parentDir = e.getData(CommonDataKeys.VIRTUAL_FILE)

        val dialog = CreateTerraformFileConfigurationDialog(project, directory = parentDir)

        if (dialog.showAndGet()) {
            // Adds the extension only when it is missing, so "main" becomes "main.tf" and
            // "main.tf" stays unchanged.
            val name = dialog.name.let { if (it.endsWith(".tf")) it else "$it.tf" }
            val dir = dialog.dir ?: return
            // Creating a child changes the virtual file system, so it must run inside a write
            // action; wrapping it in a command also makes the creation undoable.
            WriteCommandAction.runWriteCommandAction(project) {
                val file = dir.createChildData(this, name)
                OpenFileDescriptor(project, file).navigate(true)
            }
        }
    }

    override fun isAvailable(e: AnActionEvent): Boolean {
        if (e.project == null) return false
        // A missing selection or a non-Terraform directory rules the action out. After that, it is
        // enabled in the base class's usual places as well as global action places and the
        // navigator context menu.
        e.getData(CommonDataKeys.VIRTUAL_FILE)
            ?.takeIf { it.isTerraformDir() }
            ?: return false
        return super.isAvailable(e)
                || e.isGlobalActionPlace()
                || e.isNavigatorContextMenu()
    }
}
