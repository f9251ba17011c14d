/*
 * Reports entities that declare more than one identifier attribute, counting fields annotated with
 * Id or EmbeddedId. The applicability check counts every identifier field, and the problem
 * elements are the matching annotations rather than the fields. This lets each identifier
 * annotation be highlighted. Both steps resolve the JPA annotation names against the class's
 * module through getJpaFqn.
 */
package com.telsaria.ampjpb.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.module
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UClass

class MoreThanOneIdInspection : AbstractEntityAnnotationInspection() {

    override fun isApplyInspection(psiClass: PsiClass): Boolean {
        val module = psiClass.module()

        if (!EntityUtil.isEntity(psiClass))
            return false

        // A class annotated with IdClass may legitimately carry several Id fields that form a
        // composite key, so it is never reported.
        if (psiClass.hasAnnotation(psiClass.project.getJpaFqn(module, JpaEntityAnnotation.IdClass)))
            return false

        // allFields includes inherited fields, so one Id field here plus one EmbeddedId field in a
        // superclass gives a size of 2 and the inspection applies.
        val idFields = psiClass.allFields.filter {
            it.hasAnnotation(it.project.getJpaFqn(module, JpaAttributeAnnotation.Id))
                    || it.hasAnnotation(it.project.getJpaFqn(module, JpaAttributeAnnotation.EmbeddedId))
        }

        return idFields.size > 1
    }

    override fun getProblemDescriptorMessage(): String =
            MainResourceBundle.message("inspection.moreThanOneId")

    override fun getProblemPsiElements(uClass: UClass): Array<PsiElement> {
        val module = uClass.module()
        // Only the class's own fields are scanned here, unlike allFields above, so inherited
        // identifier annotations count towards the check but are not highlighted.
        return uClass.fields
                .flatMap { it.uAnnotations }
                .filter {
                    it.qualifiedName ==
                            it.sourcePsi?.project?.let { project -> project.getJpaFqn(module, JpaAttributeAnnotation.Id) }
                            || it.qualifiedName ==
                            it.sourcePsi?.project?.let { project -> project.getJpaFqn(module, JpaAttributeAnnotation.EmbeddedId) }
                }
                .mapNotNull { it.sourcePsi }
                .toTypedArray()
    }
}
