/*
 * Offers a menu action that asks the project's DockerIgnoreFileCreator to create a .dockerignore
 * file. update decides where it appears, and actionPerformed does nothing without an open project.
 */
package com.telsaria.ampsbb.docker.action

import com.telsaria.ampintellij.docker.ignorefile.DockerIgnoreFileCreator
import com.telsaria.ampintellij.docker.structurepanel.DockerSection
import com.telsaria.ampintellij.docker.structurepanel.DockerfileSectionNode
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isNavigatorContextMenu
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class CreateDockerIgnoreAction : AnAction() {

    /**
     * The template presentation sets the icon and label that every shown copy starts with, and
     * update only toggles visibility.
     */
    init {
        templatePresentation.icon = DockerIcons.General.dockerIgnore
        templatePresentation.text = ".dockerignore File"
    }

    override fun actionPerformed(e: AnActionEvent) {
        // With no project there is no creator to ask, so the action returns silently.
        val project = e.project ?: return

        DockerIgnoreFileCreator.getInstance(project).create()
    }

    /**
     * Example: in a navigator context menu that is not a global place, the first term is false, so
     * the action shows only on a DockerSection or DockerfileSectionNode.
     */
    override fun update(e: AnActionEvent) {
        // Outside the navigator context menu the action is always available
        e.presentation.isEnabledAndVisible = !(isNavigatorContextMenu(e) && !e.isGlobalActionPlace())
                || e.isNodeContextMenu(DockerSection::class, DockerfileSectionNode::class)
    }

    /**
     * BGT makes the platform call update on a background thread, so update should only read event
     * data.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
