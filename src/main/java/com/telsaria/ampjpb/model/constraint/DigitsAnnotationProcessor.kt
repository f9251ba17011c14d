/*
 * Turns a Digits annotation into a DigitsConstraint holding its message and its integer and
 * fraction digit counts. Other annotations give null.
 */
package com.telsaria.ampjpb.model.constraint

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation
import com.telsaria.ampjpb.util.module
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.util.ClassUtil

class DigitsAnnotationProcessor : AnnotationConstraintProcessorEP() {
    override fun getConstraint(annotation: PsiAnnotation): Constraint? {
        val qualifiedName = annotation.qualifiedName ?: return null
        val project = annotation.project
        val ident = ClassUtil.extractClassName(qualifiedName)
        if (qualifiedName == JpaConstraintAnnotation.Digits.getFqn(project, annotation.module())) {
            val digitsConstraint = DigitsConstraint(ident, true)
            processConstraintMessage(digitsConstraint, annotation)
            // Each count is set only when its attribute evaluates to a constant number, so a
            // missing attribute keeps the constraint's initial value.
            val attrInteger = getDeclaredLongAttributeValue(annotation, "integer")
            if (attrInteger != null) {
                // The Long is narrowed with toInt, so integer = 5 stores 5.
                digitsConstraint.integer = attrInteger.toInt()
            }
            val attrFraction = getDeclaredLongAttributeValue(annotation, "fraction")
            if (attrFraction != null) {
                digitsConstraint.fraction = attrFraction.toInt()
            }
            return digitsConstraint
        }
        return null
    }
}
