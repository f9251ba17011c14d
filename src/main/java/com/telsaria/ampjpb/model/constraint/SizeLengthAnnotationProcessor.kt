/*
 * Maps Size and the Hibernate Length and CodePointLength annotations onto a SizeConstraint holding
 * the message and the min and max bounds. Any other annotation yields null.
 */
package com.telsaria.ampjpb.model.constraint

import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation
import com.telsaria.ampjpb.util.module
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.util.ClassUtil

class SizeLengthAnnotationProcessor : AnnotationConstraintProcessorEP() {
    override fun getConstraint(annotation: PsiAnnotation): Constraint? {
        val qualifiedName = annotation.qualifiedName ?: return null
        val project = annotation.project
        val module = annotation.module()
        // The simple name "Size", "Length" or "CodePointLength" is the only part that tells the
        // three sources apart in the resulting constraint.
        val ident = ClassUtil.extractClassName(qualifiedName)
        // Size is resolved through JpaConstraintAnnotation and the other two through
        // HibernateConstraintAnnotation, each for this project and module.
        if (qualifiedName == JpaConstraintAnnotation.Size.getFqn(project, module) ||
                qualifiedName == HibernateConstraintAnnotation.Length.getFqn(project, module) ||
                qualifiedName == HibernateConstraintAnnotation.CodePointLength.getFqn(project, module)) {
            val sizeConstraint = SizeConstraint(ident, true)
            processConstraintMessage(sizeConstraint, annotation)
            // A bound is copied only when its attribute is declared and evaluates to a number. For
            // example, @Size(max = 20) sets max to 20 and leaves min at the constraint's initial
            // value.
            val min = getDeclaredLongAttributeValue(annotation, "min")
            if (min != null) {
                sizeConstraint.min = min.toInt()
            }
            val max = getDeclaredLongAttributeValue(annotation, "max")
            if (max != null) {
                sizeConstraint.max = max.toInt()
            }
            return sizeConstraint
        }
        return null
    }
}
