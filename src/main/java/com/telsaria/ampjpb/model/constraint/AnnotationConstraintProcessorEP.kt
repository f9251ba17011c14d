/*
 * Base for processors that turn a PsiAnnotation into a Constraint. Each subclass implements
 * getConstraint and returns null for annotations it does not recognise. It uses the shared helpers
 * here to copy the message and to read numeric attributes.
 */
package com.telsaria.ampjpb.model.constraint

import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotation
import org.apache.commons.lang3.StringUtils

abstract class AnnotationConstraintProcessorEP {
    companion object {
        const val EP_NAME = "com.telsaria.ampjpb.annotationConstraintProcessor"
    }

    abstract fun getConstraint(annotation: PsiAnnotation): Constraint?

    fun processConstraintMessage(constraint: Constraint, annotation: PsiAnnotation) {
        // Only a value actually written on the annotation is read. A message left at its declared
        // default keeps whatever the constraint already holds.
        val message = AnnotationUtil.getDeclaredStringAttributeValue(annotation, "message")
        // Null, empty and whitespace-only messages are all ignored.
        if (StringUtils.isNotBlank(message)) {
            constraint.message = message
        }
    }

    // Evaluates the declared attribute as a constant; null if absent or not numeric
    fun getDeclaredLongAttributeValue(anno: PsiAnnotation, attributeName: String): Long? {
        val attrValue = anno.findDeclaredAttributeValue(attributeName)
        val constValue = JavaPsiFacade.getInstance(anno.project).constantEvaluationHelper
                .computeConstantExpression(attrValue)
        // Both integer and floating constants pass; a double such as 2.9 becomes 2 by truncation.
        return if (constValue is Number) constValue.toLong() else null
    }
}
