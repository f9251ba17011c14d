@file:JvmName("AnnotationReaderKt")

package com.telsaria.ampsbb.service.annotation

import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifierListOwner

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
