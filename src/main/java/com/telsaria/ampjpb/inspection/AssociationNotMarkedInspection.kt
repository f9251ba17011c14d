/*
 * Specializes the attribute-not-marked check to fields whose declared type resolves to a class
 * with the JPA Entity annotation, and applies to every class. Each flagged element gets fixes that
 * make the attribute many-to-one, one-to-one, or transient.
 */
package com.telsaria.ampjpb.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.inspection.fix.MakeAttributeManyToOneFix
import com.telsaria.ampjpb.inspection.fix.MakeAttributeOneToOneFix
import com.telsaria.ampjpb.inspection.fix.MakeFieldTransientFix
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.PsiClassReferenceType
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.getUastParentOfType

class AssociationNotMarkedInspection : EntityAttributeNotMarkedInspection() {
    override fun getProblemDescriptorMessage(): String =
        MainResourceBundle.message("inspection.associationNotMarkedInspection")

    override fun isApplyInspection(psiClass: PsiClass) = true

    override fun filterField(field: UField): Boolean {
        // Only a type reference that is a class type and resolves to a class continues. Unresolved
        // or non-class types, and invalid PSI, return false.
        val pc = (field.typeReference?.type as? PsiClassReferenceType)?.resolve() ?: return false
        if (!field.isPsiValid) return false
        // The check for the Entity annotation on the resolved class runs through
        // EntityUtil.raPsiCached.
        return EntityUtil.raPsiCached(pc) { StudioAnnotationUtil.hasJpbAnnotation(pc, JpaEntityAnnotation.Entity) }
    }

    override fun getFixes(entityClass: UClass, psiElement: PsiElement): Array<LocalQuickFix> {
        // The many-to-one and one-to-one fixes need the name of the enclosing UAST variable.
        // Without one, no fixes are offered at all.
        val propertyName = psiElement.getUastParentOfType<UVariable>()?.name ?: return emptyArray()
        val project = psiElement.project
        return arrayOf(
            MakeAttributeManyToOneFix(project, propertyName, psiElement),
            MakeAttributeOneToOneFix(project, propertyName, psiElement),
            MakeFieldTransientFix()
        )
    }
}
