/*
 * Creates a Service/Component bean class through a dialog in the chosen directory, then puts the
 * editor caret inside the new class. createElements returns zero or one element, and afterCreation
 * runs the superclass step before it moves the caret.
 */
package com.telsaria.ampsbb.action.bean.service

import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.action.bean.component.CreateComponentDialog
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiEditorUtil

class CreateServiceAction : SbbElementCreationAction("Service/Component", SpringIcons.BeanClasses.serviceIcon) {

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        // A cancelled dialog gives null, which becomes an empty array, so afterCreation finds no
        // element and moves nothing.
        return CreateComponentDialog(project, directory).showAndGetResult()?.let { arrayOf(it) } ?: arrayOf()
    }

    override fun skipLicenseCheck(): Boolean = true

    override fun afterCreation(e: AnActionEvent, createdElements: Array<PsiElement>?) {
        super.afterCreation(e, createdElements)
        createdElements?.firstOrNull()?.let { element ->
            val psiClass = element as? PsiClass ?: return
            //put caret inside created bean class
            val offset = psiClass.lBrace?.textOffset
                ?: psiClass.nameIdentifier?.textRange?.endOffset
                ?: psiClass.lastChild?.textOffset
            // The offset prefers the class's opening brace, then the end of its name, then its
            // last child; if all three are null the caret is left where it was.
            if (offset != null) {
                // If no editor shows the class, the caret is not moved.
                val editor = PsiEditorUtil.findEditor(psiClass)
                editor?.caretModel?.moveToOffset(offset)
            }
        }
    }
}
