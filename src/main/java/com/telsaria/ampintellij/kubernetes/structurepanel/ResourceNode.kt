/*
 * Shows one chart template file as a leaf in the structure tree, labelled with the file name and
 * its resource kind.
 */
package com.telsaria.ampintellij.kubernetes.structurepanel

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class ResourceNode(project: Project, file: PsiFile, val kind: String) : HSection<PsiFile>(project, file) {
    /**
     * A single empty list is kept, so the node never reports children.
     */
    private val childrenImpl = emptyList<AbstractTreeNode<*>>()

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return childrenImpl
    }

    override fun update(presentation: PresentationData) {
        presentation.presentableText = value.name
        presentation.locationString = kind
        // The icon is chosen from the kind string alone.
        presentation.setIcon(KubernetesIcons.forResource(kind))
    }
}
