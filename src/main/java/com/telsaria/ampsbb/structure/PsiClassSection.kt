/*
 * Shows one PsiClass as a leaf node of the structure tree. The node's element is the class itself,
 * and its label is the class name, the class icon and a location string set up by
 * PresentationDataConfigurer.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampintellij.ui.structure.ActionFilterHolder
import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampsbb.structure.bean.ProfileAwareNode
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

open class PsiClassSection(project: Project, aClass: PsiClass, settings: ViewSettings) : HSection<PsiClass>(project, aClass, settings), ProfileAwareNode, ActionFilterHolder.AlwaysDeny {

    override fun getPsiElement(): PsiElement? {
        return value
    }

    /**
     * An empty list makes this node a leaf, so no members of the class are listed beneath it.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return emptyList()
    }

    override fun update(presentation: PresentationData) {
        presentation.presentableText = value.name
        // Flags 0 asks for the plain class icon with no extra markers.
        presentation.setIcon(value.getIcon(0))
        value?.let { PresentationDataConfigurer.configureLocationString(presentation, settings, it) }
    }
}
