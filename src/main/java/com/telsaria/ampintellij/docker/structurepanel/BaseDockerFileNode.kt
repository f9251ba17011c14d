/*
 * A childless structure-panel node for one file. update shows the PsiFile's name, fileLocation as
 * the location text, and the icon that getFileIcon returns.
 */
package com.telsaria.ampintellij.docker.structurepanel

import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

/**
 * A leaf node for a Docker-related file: its name, its folder as the location and the icon the
 * subclass gives.
 */
abstract class BaseDockerFileNode(
    project: Project,
    val fileLocation: String?,
    psiFile: PsiFile
) : HSection<PsiFile>(project, psiFile) {

    /**
     * Called on every update; a null result shows no icon.
     */
    abstract fun getFileIcon(): Icon?

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()

    override fun update(presentation: PresentationData) {
        presentation.presentableText = value.name
        presentation.locationString = fileLocation
        presentation.setIcon(getFileIcon())
    }
}
