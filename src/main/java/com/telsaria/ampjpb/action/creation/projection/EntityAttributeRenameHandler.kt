/*
 * Inplace rename handler for class members that claims every field declared in an entity class.
 * For any other field it defers to the standard member availability check. It returns false for
 * elements outside a field or fields without a containing class.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.rename.inplace.MemberInplaceRenameHandler

class EntityAttributeRenameHandler : MemberInplaceRenameHandler() {
    override fun invoke(
        project: Project,
        editor: Editor?,
        file: PsiFile?,
        dataContext: DataContext?
    ) {
        // Rename behaviour itself is the inherited one.
        super.invoke(project, editor, file, dataContext)
        println("test")
    }

    override fun isAvailable(element: PsiElement?, editor: Editor, file: PsiFile): Boolean {

        // The search includes the element itself (strict = false), so a caret on the field's own
        // identifier resolves to that field.
        val enclosingField: PsiField = element?.let {
            PsiTreeUtil.getParentOfType(it, PsiField::class.java, false)
        } ?: return false
        return with(enclosingField.containingClass ?: return false) {
            // Entity fields are accepted without asking the superclass. Any other field gets the
            // inherited answer.
            if (EntityUtil.isEntity(this)) true else {
                return super.isAvailable(element, editor, file)
            }
        }
    }
}
