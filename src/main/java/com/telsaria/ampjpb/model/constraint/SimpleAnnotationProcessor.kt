/*
 * Handles annotations that need nothing besides their message: the past/future, null/blank/empty
 * and sign checks. It produces a plain Constraint named after the annotation, and returns null for
 * anything else.
 */
package com.telsaria.ampjpb.model.constraint

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation
import com.telsaria.ampjpb.util.module
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.util.ClassUtil

class SimpleAnnotationProcessor : AnnotationConstraintProcessorEP() {
    override fun getConstraint(annotation: PsiAnnotation): Constraint? {
        val qualifiedName = annotation.qualifiedName ?: return null
        val project = annotation.project
        val module = annotation.module()
        // The eleven accepted names are rebuilt on every call from this annotation's project and
        // module.
        val ss = listOf(JpaConstraintAnnotation.Past.getFqn(project, module),
                JpaConstraintAnnotation.Future.getFqn(project, module),
                JpaConstraintAnnotation.NotNull.getFqn(project, module),
                JpaConstraintAnnotation.FutureOrPresent.getFqn(project, module),
                JpaConstraintAnnotation.Negative.getFqn(project, module),
                JpaConstraintAnnotation.NegativeOrZero.getFqn(project, module),
                JpaConstraintAnnotation.NotBlank.getFqn(project, module),
                JpaConstraintAnnotation.NotEmpty.getFqn(project, module),
                JpaConstraintAnnotation.PastOrPresent.getFqn(project, module),
                JpaConstraintAnnotation.Positive.getFqn(project, module),
                JpaConstraintAnnotation.PositiveOrZero.getFqn(project, module))
        // The match is on the full qualified name, so an annotation with the same simple name from
        // another package yields null.
        if (ss.contains(qualifiedName)) {
            // The constraint is named by the simple class name, such as "NotBlank", and only the
            // message is copied onto it.
            val constraint = Constraint(ClassUtil.extractClassName(qualifiedName), true)
            processConstraintMessage(constraint, annotation)
            return constraint
        }
        return null
    }
}
