/*
 * Answers annotation queries on Java elements by delegating to the platform's own PSI lookups,
 * with the source element being the found annotation itself.
 */
package com.telsaria.ampsbb.service.annotation.impl

import com.telsaria.ampsbb.service.annotation.AnnotationReader
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifierListOwner

class JavaAnnotationReader(
    val project: Project
) : AnnotationReader {

    override fun getAnnotation(
        methodOrClass: PsiModifierListOwner, annotationFqn: String
    ): PsiAnnotation? {
        return methodOrClass.getAnnotation(annotationFqn)
    }

    override fun getSourcePsiAnnotation(
        methodOrClass: PsiModifierListOwner, annotationFqn: String
    ): PsiElement? {
        // Returns the same object as getAnnotation, so both yield null when the annotation is
        // absent.
        return getAnnotation(methodOrClass, annotationFqn)
    }

    override fun getAttribute(annotation: PsiAnnotation, attributeName: String?): PsiElement? {
        // A null name looks up 'value'; unlike findDeclaredAttributeValue, this also returns a
        // default value.
        return annotation.findAttributeValue(attributeName)
    }
}
