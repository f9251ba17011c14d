package com.telsaria.ampsbb.service.annotation

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifierListOwner

/**
 * Per-language service for reading annotations; callers obtain the implementation for an element's
 * language through the companion provider rather than constructing it.
 */
interface AnnotationReader : HLanguageService {

    /**
     * The provider may return null when no implementation exists for the element's language, so
     * the extension helpers throw in that case.
     */
    companion object : HLanguageService.Provider<AnnotationReader>(AnnotationReader::class.java)

    /**
     * Retrieves an annotation from a class or method.
     *
     * If something does not exist, then null is returned
     *
     * @param methodOrClass class or method
     * @param annotationFqn annotation fqn name
     *
     * @return annotation element
     */
    fun getAnnotation(methodOrClass: PsiModifierListOwner, annotationFqn: String): PsiAnnotation?

    /**
     * Finds annotation in class or method and returns it's [PsiElement]
     *
     * @param methodOrClass class or method
     * @param annotationFqn annotation fqn name
     *
     * @return annotation element
     */
    fun getSourcePsiAnnotation(methodOrClass: PsiModifierListOwner, annotationFqn: String): PsiElement?

    /**
     * Resolve annotation attribute by it's name
     *
     * If something does not exist, then null is returned
     *
     * @param annotation    annotation element
     * @param attributeName if null, then resolves 'value'
     *
     * @return attribute element or null
     */
    fun getAttribute(annotation: PsiAnnotation, attributeName: String?): PsiElement?

}
