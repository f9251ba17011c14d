/*
 * Recognises DecimalMin and DecimalMax annotations and builds a DecimalMinMaxConstraint carrying
 * the annotation's message and its value string. Any other annotation yields null.
 */
package com.telsaria.ampjpb.model.constraint

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.util.ClassUtil
import org.apache.commons.lang3.StringUtils

class DecimalMinMaxAnnotationProcessor : AnnotationConstraintProcessorEP() {
    override fun getConstraint(annotation: PsiAnnotation): Constraint? {
        val qualifiedName = annotation.qualifiedName ?: return null
        val project = annotation.project
        val module = annotation.module()
        // The simple class name, such as "DecimalMin", is the only thing that differs between the
        // constraints built for the two annotations.
        val ident = ClassUtil.extractClassName(qualifiedName)
        // The expected names are resolved from the annotation's project and module rather than
        // fixed strings.
        if (qualifiedName == JpaConstraintAnnotation.DecimalMin.getFqn(project, module) ||
                qualifiedName == JpaConstraintAnnotation.DecimalMax.getFqn(project, module)) {
            val decimalConstraint = DecimalMinMaxConstraint(ident, true)
            processConstraintMessage(decimalConstraint, annotation)
            // The bound is kept as text rather than parsed, so "0.5" is stored as written. A blank
            // value leaves the field as the constructor set it.
            val attrValue = AnnotationUtil.getStringAttributeValue(annotation, "value")
            if (StringUtils.isNotBlank(attrValue)) {
                decimalConstraint.value = attrValue
            }
            return decimalConstraint
        }
        return null
    }
}
