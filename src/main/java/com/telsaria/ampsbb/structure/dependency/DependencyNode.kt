/*
 * Shows one variable as a leaf node in the structure tree. Its label is the variable's type,
 * followed by its name, and it carries the variable's own icon.
 */
package com.telsaria.ampsbb.structure.dependency

import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiVariable

class DependencyNode(project: Project, element: PsiVariable, settings: ViewSettings) :
    HSection<PsiVariable>(project, element, settings) {

    /**
     * Always empty, so this node never expands.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()

    override fun update(presentation: PresentationData) {
        presentation.presentableText = value.type.presentableText
        templatePresentation.locationString = " : ${value.name}"
        presentation.setIcon(value.getIcon(0))
    }
}
