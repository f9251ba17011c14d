/*
 * Offers the extract-mapped-superclass action as an intention, with a wider caret rule that also
 * accepts field declarations.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampjpb.action.creation.mappedSuperClass.ExtractMappedSuperClassAction
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UField
import org.jetbrains.uast.getUastParentOfType

class CreateMappedSuperClassIntention : ActionIntentionWrapper(
    ExtractMappedSuperClassAction(
        EntityResourceBundle.message("extract.mapped.super.class")
    ),
    6
) {

    /**
     * Accepts the caret where the inherited offset rule does, or inside a field, found by walking
     * up the element's UAST parents.
     */
    override fun checkElementOffset(psiClass: PsiClass, element: PsiElement): Boolean {
        return super.checkElementOffset(psiClass, element)
                || element.getUastParentOfType<UField>() != null
    }
}
