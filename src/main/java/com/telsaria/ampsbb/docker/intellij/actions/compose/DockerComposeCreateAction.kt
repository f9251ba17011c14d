/*
 * Creates a new Docker Compose file through the inherited dialog, choosing the target folder from
 * the event, and selects the created file in the structure tree; update limits where the action
 * appears.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose

import com.telsaria.ampintellij.docker.compose.actions.ComposeFileCreateAction
import com.telsaria.ampintellij.docker.structurepanel.DockerComposeSectionNode
import com.telsaria.ampintellij.docker.structurepanel.DockerSection
import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.ui.toolwindow.structure.selectInStructureTree
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.ProjectUtil

class DockerComposeCreateAction : ComposeFileCreateAction() {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // A selected directory is used as is and a selected file gives way to its parent, so
        // choosing docker/app.yml targets docker/.
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE).let {
            if (it == null || it.isDirectory) it
            else it.parent
        }
        val section = e.node() as? DockerSection
        // Without a selected file, the base directory of a DockerSection node is used, then the
        // guessed project folder.
        val baseDir = virtualFile
            ?: section?.baseDir
            ?: ProjectUtil.guessProjectDir(project)

        val createdFile = showDialogAndCreate(project, baseDir)
        createdFile?.let { it.selectInStructureTree() }
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        // Replaces whatever super.update decided: global places always show it, otherwise only a
        // DockerSection or DockerComposeSectionNode context menu, the main menu or the project
        // view popup.
        e.presentation.isEnabledAndVisible = when {
            e.isGlobalActionPlace() -> true
            else -> {
                isNodeContextMenu(e, DockerSection::class, DockerComposeSectionNode::class)
                        || e.place == ActionPlaces.MAIN_MENU
                        || e.place == ActionPlaces.PROJECT_VIEW_POPUP
            }
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

}
