/*
 * Treats a field as injected only when its containing class is a Spring component and the field
 * carries one of the project's injection annotations. It supplies isInjected to the base
 * recognizer.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember

class FieldInjectionDeclarationRecognizer : AbstractFieldInjectionDeclarationRecognizer() {

    override fun isInjected(psiField: PsiField): Boolean {
        return hasInjectionAnnotation(psiField)
    }

    private fun hasInjectionAnnotation(field: PsiField): Boolean {
        if (!containedInSpringComponentClass(field)) {
            return false
        }

        // One annotation matching any qualified name in the project's injection list is enough.
        return field.annotations
            .any { annotation ->
                SpringUtil.getInjectionAnnotationsForProject(field.project)
                    .any(annotation::hasQualifiedName)
            }
    }

    private fun containedInSpringComponentClass(member: PsiMember): Boolean {
        val containingClass = member.containingClass

        // A field with no containing class is never injected.
        return containingClass != null && InjectionUtils.isSpringComponent(containingClass)
    }
}
