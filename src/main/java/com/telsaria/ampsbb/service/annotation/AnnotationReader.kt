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

/**
 * Throws UnsupportedOperationException when no reader exists for this element's language, whereas
 * a missing annotation yields null.
 */
fun PsiModifierListOwner.getAnnotationElement(fqn: String): PsiAnnotation? {
    return (AnnotationReader.getInstance(this)
        ?: throw UnsupportedOperationException("Annotation reader not found"))
        .getAnnotation(this, fqn)
}

/** The same with the annotated element passed first, e.g. getAnnotationElement(uClass.javaPsi, fqn). */
@JvmName("annotationElementOf")
fun getAnnotationElement(owner: PsiModifierListOwner, fqn: String): PsiAnnotation? = owner.getAnnotationElement(fqn)

fun PsiModifierListOwner.getAnnotationAttribute(annotation: PsiAnnotation, attributeName: String): PsiElement? {
    return (AnnotationReader.getInstance(this)
        ?: throw UnsupportedOperationException("Annotation reader not found"))
        .getAttribute(annotation, attributeName)
}

fun PsiAnnotation.getAnnotationAttribute(attributeName: String?): PsiElement? {
    return (AnnotationReader.getInstance(this)
        ?: throw UnsupportedOperationException("Annotation reader not found"))
        .getAttribute(this, attributeName)
}

/**
 * Resolves the reader once and reuses it for both lookups; an absent annotation returns null
 * instead of looking up the attribute.
 */
fun PsiModifierListOwner.getAnnotationAttribute(fqn: String, attributeName: String): PsiElement? {
    val reader = AnnotationReader.getInstance(this) ?: throw UnsupportedOperationException("Annotation reader not found")
    val annotation = reader.getAnnotation(this, fqn) ?: return null

    return reader.getAttribute(annotation, attributeName)
}
