/*
 * Shows a class in the roles tree, with its secured methods as children. The class label follows
 * the same rule as SecuredMethodNode: it turns to excluded style when the class's own element has
 * authorities but isSecured is false. A null securedElement leaves the default presentation.
 */
package com.telsaria.ampsbb.structure.role

import com.telsaria.ampsbb.service.security.SecuredElementInfo
import com.telsaria.ampsbb.structure.PsiClassSection
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.ui.SimpleTextAttributes

class SecuredServiceNode(
    project: Project,
    aClass: PsiClass,
    val securedElement: SecuredElementInfo?,
    val securedMethods: List<SecuredElementInfo>,
    settings: ViewSettings
) : PsiClassSection(project, aClass, settings) {

    override fun update(presentation: PresentationData) {
        super.update(presentation)

        with(presentation) {
            if (securedElement != null && !securedElement.authorities.isEmpty() && !securedElement.isSecured()) {
                clearText()
                addText(value.name, SimpleTextAttributes.EXCLUDED_ATTRIBUTES)
            }
        }
    }

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // Entries whose element is not a method are skipped, because SecuredMethodNode casts its
        // element to PsiMethod.
        return securedMethods.filter { it.psiElement is PsiMethod }
            .map { SecuredMethodNode(project, it, ViewSettings.DEFAULT) }
    }

}
