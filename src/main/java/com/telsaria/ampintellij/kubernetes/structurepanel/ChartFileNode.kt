/*
 * Leaf node in the Kubernetes structure panel for a chart's Chart file. It is labelled with the
 * file name, shows the Helm chart icon, and never has children.
 */
package com.telsaria.ampintellij.kubernetes.structurepanel

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class ChartFileNode(
    project: Project,
    file: PsiFile,
) : HSection<PsiFile>(project, file) {

    /**
     * A single empty list is kept, so getChildrenImpl returns the same collection on every call.
     */
    private val childrenImpl: Collection<AbstractTreeNode<*>> = emptyList()

    override fun getChildrenImpl() = childrenImpl

    override fun update(presentation: PresentationData) {
        presentation.presentableText = value.name
        presentation.setIcon(KubernetesIcons.Helm.chart)
    }
}
