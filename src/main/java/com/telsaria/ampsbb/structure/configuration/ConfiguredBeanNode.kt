/*
 * Leaf tree node for a PsiMethod that defines a bean. It has no children. It shows the method's
 * return type as its text with the method's own icon, and puts the method name after a colon as
 * the location. Profile and module name use ProfileAwareNode's implementations, and its PSI
 * element is the method itself.
 */
package com.telsaria.ampsbb.structure.configuration

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampsbb.structure.bean.ProfileAwareNode
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod

class ConfiguredBeanNode(project: Project, psiMethod: PsiMethod, viewSettings: ViewSettings) :
    HSection<PsiMethod>(project, psiMethod, viewSettings), ProfileAwareNode {

    override fun getProfile() = super<ProfileAwareNode>.getProfile()
    override fun getPsiElement(): PsiElement? = value
    override fun getModuleName() = super<ProfileAwareNode>.getModuleName()

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return listOf()
    }

    override fun update(presentation: PresentationData) {
        // For a method dataSource() returning DataSource, the text is "DataSource" and the
        // location is " : dataSource". A null return type leaves the text null.
        presentation.presentableText = (value as PsiMethod).returnType?.presentableText
        presentation.setIcon((value as PsiMethod).getIcon(0))
        templatePresentation.locationString = " : " + value.name
    }

}
