/*
 * Converts Min and Max annotations into a MinMaxConstraint with the annotation's message and
 * numeric bound. Any other annotation returns null.
 */
package com.telsaria.ampjpb.model.constraint

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation
import com.telsaria.ampjpb.util.module
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.util.ClassUtil

class MinMaxAnnotationProcessor : AnnotationConstraintProcessorEP() {
    override fun getConstraint(annotation: PsiAnnotation): Constraint? {
        val qualifiedName = annotation.qualifiedName ?: return null
        val project = annotation.project
        val module = annotation.module()
        // The simple name "Min" or "Max" is what distinguishes the two kinds inside the shared
        // constraint type.
        val ident = ClassUtil.extractClassName(qualifiedName)
        if (qualifiedName == JpaConstraintAnnotation.Min.getFqn(project, module) ||
                qualifiedName == JpaConstraintAnnotation.Max.getFqn(project, module)) {
            val minMaxConstraint = MinMaxConstraint(ident, true)
            processConstraintMessage(minMaxConstraint, annotation)
            val value = getDeclaredLongAttributeValue(annotation, "value")
            // Unlike the other processors, this assigns unconditionally. A missing or non-numeric
            // value sets the field to null, while @Min(10) gives 10L.
            minMaxConstraint.value = value
            return minMaxConstraint
        }
        return null
    }
}
