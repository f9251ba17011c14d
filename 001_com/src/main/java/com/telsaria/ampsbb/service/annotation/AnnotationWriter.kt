package com.telsaria.ampsbb.service.annotation

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiModifierListOwner

/**
 * Per-language service for editing annotations, looked up per element the same way as the reader.
 */
interface AnnotationWriter : HLanguageService {

    /**
     * A null from the provider means this language cannot be edited, and the helpers then throw.
     */
    companion object : HLanguageService.Provider<AnnotationWriter>(AnnotationWriter::class.java)

    /**
     * Adds new annotation to class or method
     * With values
     *
     *
     * @param methodOrClass class or method
     * @param targetAnn annotation to copy from
     */
    fun addAnnotation(methodOrClass: PsiModifierListOwner, targetAnn: PsiAnnotation): PsiAnnotation?

    /**
     * Adds new annotation to class or method
     *
     * @param methodOrClass class or method
     * @param annotationFqn annotation fqn name
     */
    fun addAnnotation(methodOrClass: PsiModifierListOwner, annotationFqn: String): PsiAnnotation?

    /**
     * Applies annotation value
     *
     * @param annotation annotation element
     * @param attributeName if null, then resolves 'value'
     */
    fun setAnnotationValue(annotation: PsiAnnotation, attributeName: String?, value: Any?)

    /**
     * Appends annotation array value
     *
     * @param annotation annotation element
     * @param attributeName attribute name
     */
    fun appendArrayValue(annotation: PsiAnnotation, attributeName: String, value: String)
}
