/*
 * Offers an action that generates a Spring Boot Dockerfile, opens it in an editor and selects it
 * in the structure tree. The module in the event's data context is mapped through ModuleProvider
 * to a Spring Boot module, or stays null, and that value goes to SpringBootDockerfileGenerator. A
 * null file from the generator ends the action before any navigation, and update first lets the
 * base class act, then sets visibility itself.
 */
package com.telsaria.ampsbb.docker.action

import com.telsaria.ampintellij.docker.structurepanel.DockerSection
import com.telsaria.ampintellij.docker.structurepanel.DockerfileSectionNode
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampjpb.ui.toolwindow.structure.selectFileInStructureTree
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.telsaria.ampsbb.docker.dockerfile.SpringBootDockerfileGenerator
import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.fileEditor.OpenFileDescriptor

class CreateSpringBootDockerfileAction : BasePluginAnAction() {

    init {
        templatePresentation.icon = DockerIcons.General.docker
        // The label comes from the DockerSpringBundle message key rather than a literal string.
        templatePresentation.text = DockerSpringBundle.message("structure.actions.new.dockerfile.sb")
    }

    override fun doActionPerformed(e: AnActionEvent) {
        val project = e.project ?: return

        // If the event carries no module, ModuleProvider is never asked and null is passed on to
        // the generator instead of aborting.
        val springModule = e.getData(PlatformCoreDataKeys.MODULE)
            ?.let { ModuleProvider.getInstance(project).findSpringBootModule(it) }
        // A null result stops here, so neither the editor nor the structure tree is touched.
        val file = SpringBootDockerfileGenerator.getInstance(project).generateDockerfile(springModule) ?: return

        // navigate(true) opens the file with focus, and the tree selection is made afterwards.
        OpenFileDescriptor(project, file).navigate(true)

        selectFileInStructureTree(project, file)
    }

    override fun update(e: AnActionEvent) {
        // Enabled and visible values set by super.update are overwritten by the assignment below.
        super.update(e)

        // Unlike the other create actions, there is no navigator exclusion. Example: in the
        // project view popup or the main menu it always shows, whatever node is selected.
        e.presentation.isEnabledAndVisible = e.isGlobalActionPlace()
                || e.isNodeContextMenu(DockerSection::class, DockerfileSectionNode::class)
                || (e.place == ActionPlaces.MAIN_MENU || e.place == ActionPlaces.PROJECT_VIEW_POPUP)
    }

    /**
     * Update runs on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
