/*
 * Root of the structure tree, holding no value. Its children are rebuilt on every getChildren call
 * from all StructurePanelContributor extensions of the project. The group-by-modules setting
 * chooses between global sections and per-module sections. contains reports whether any child
 * section claims a file, after ruling out dumb mode, a missing or disposed project, and invalid or
 * ignored files.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampintellij.ui.structure.StructurePanelContributor
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

internal class SbbRootNode(project: Project, settings: ViewSettings) : ProjectViewNode<Unit>(project, Unit, settings) {

    private fun initRootNodes(project: Project, settings: ViewSettings): List<ProjectViewNode<*>> {
        // Read on each call, so a change to the setting takes effect the next time the children
        // are built.
        val enableGroupByModules = (SpringTreeSettingsManager.instance.state as SpringTreeSettingsManager.State).enableGroupByModules
        // Sections are joined in extension order. With no contributors, the root has no children.
        return StructurePanelContributor.getExtensions(project).flatMap {
            if (enableGroupByModules)
                it.getGlobalSections(settings)
            else
                it.getSections(settings)
        }.toMutableList()
    }

    override fun getChildren(): Collection<AbstractTreeNode<*>> {
        return initRootNodes(project, settings)
    }

    override fun update(presentation: PresentationData) {
        presentation.presentableText = myName
    }

    override fun contains(file: VirtualFile): Boolean {
        // These checks return false without building or asking any child section.
        if (DumbService.getInstance(project).isDumb
                || myProject == null
                || myProject.isDisposed
                || !file.isValid
                || FileTypeRegistry.getInstance().isFileIgnored(file))
            return false

        // children calls getChildren, which rebuilds all sections each time. Only ProjectViewNode
        // children are asked, and the first one that claims the file ends the search.
        return children
                .filterIsInstance<ProjectViewNode<*>>()
                .any { it.contains(file) }
    }
}
