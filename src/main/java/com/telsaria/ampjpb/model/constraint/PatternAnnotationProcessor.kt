/*
 * Turns a Pattern or Email annotation into a PatternConstraint holding the annotation's simple
 * name, its message and any non-blank regexp written on it. Any other annotation yields null.
 */
package com.telsaria.ampjpb.model.constraint

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.util.ClassUtil
import org.apache.commons.lang3.StringUtils

class PatternAnnotationProcessor : AnnotationConstraintProcessorEP() {
    override fun getConstraint(annotation: PsiAnnotation): Constraint? {
        val qualifiedName = annotation.qualifiedName ?: return null
        val project = annotation.project
        val module = annotation.module()
        val ident = ClassUtil.extractClassName(qualifiedName)
        // The Hibernate Email name is compared as a fixed string, while the other two names are
        // resolved for the annotation's project and module.
        if (qualifiedName == JpaConstraintAnnotation.Pattern.getFqn(project, module) ||
                qualifiedName == JpaConstraintAnnotation.Email.getFqn(project, module) ||
                qualifiedName == "org.hibernate.validator.constraints.Email") {
            val patternConstraint = PatternConstraint(ident, true)
            processConstraintMessage(patternConstraint, annotation)
            // Only a declared regexp is read. An Email annotation without one keeps regexp unset
            // instead of taking the annotation's default.
            val regexpValue = AnnotationUtil.getDeclaredStringAttributeValue(annotation, "regexp")
            if (StringUtils.isNotBlank(regexpValue)) {
                patternConstraint.regexp = if (StringUtils.isBlank(regexpValue)) null else regexpValue
            }
            return patternConstraint
        }
        // A null result means this processor does not handle the annotation.
        return null
    }
}
