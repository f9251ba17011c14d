/*
 * Creates a new entity named after the text of the unresolved reference element, in the directory
 * of that element's file. For a reference type it uses a RefEntityCreationDialog and copies the
 * dialog's reference type onto the result. For any other case it creates the entity directly from
 * the directory and name.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.entity.CreateEntityAction
import com.telsaria.ampjpb.action.creation.entity.EntityCreator
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference

class CreateCustomEntityFix(ref: PsiReference) : AbstractCreateEntityFix(ref) {
    override fun getText() = MainResourceBundle.message("fixes.createCustomEntity")

    /**
     * The family name is the same as the display text.
     */
    override fun getFamilyName(): String {
        return text
    }

    override fun createEntity(project: Project, element: PsiElement, file: PsiFile): EntityCreator.EntityCreateResult? {
        val directory = file.containingDirectory
        val entityName = element.text
        return if (isReferenceType()) {
            val referenceTypeEntityCreateDialog =
                object : RefEntityCreationDialog(project, directory!!, entityName) {
                    override fun isCollection(): Boolean {
                        // The dialog treats the reference as a collection exactly when
                        // collectionType is non-null.
                        return collectionType != null
                    }
                }
            val result = CreateEntityAction.createEntity(project, referenceTypeEntityCreateDialog)
            result?.apply {
                // This is skipped when creation returns null, and then null is returned.
                referenceType = referenceTypeEntityCreateDialog.referenceType
            }
            result
        } else CreateEntityAction.createEntity(project, directory, entityName)
    }
}
