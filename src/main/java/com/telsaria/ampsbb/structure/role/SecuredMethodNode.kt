/*
 * Shows a secured method as a tree node with the standard method presentation, greying it out in
 * one case.
 */
package com.telsaria.ampsbb.structure.role

import com.telsaria.ampsbb.service.security.SecuredElementInfo
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiMethodNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FileStatus
import com.intellij.psi.PsiMethod
import com.intellij.ui.SimpleTextAttributes

class SecuredMethodNode(
    project: Project,
    val securedElement: SecuredElementInfo,
    settings: ViewSettings
) : PsiMethodNode(project, securedElement.psiElement as PsiMethod, settings) {

    override fun update(presentation: PresentationData) {
        super.update(presentation)

        with(presentation) {
            // The label is replaced by the plain method name in excluded style only when the
            // element lists at least one authority and isSecured returns false; otherwise the
            // superclass text stays.
            if (!securedElement.authorities.isEmpty() && !securedElement.isSecured()) {
                clearText()
                addText(value.name, SimpleTextAttributes.EXCLUDED_ATTRIBUTES)
            }
        }

    }

    override fun getFileStatus(): FileStatus {
        return FileStatus.NOT_CHANGED
    }

}
