@file:JvmName("AnnotationWriterKt")

package com.telsaria.ampsbb.service.annotation

import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiModifierListOwner

/**
 * The elvis throws only when the writer is missing, because appendArrayValue returns Unit, which
 * is never null.
 */
fun PsiAnnotation.appendArrayValue(attributeName: String, value: String) {
    return AnnotationWriter.getInstance(this)
        ?.appendArrayValue(this, attributeName, value)
        ?: throw UnsupportedOperationException("Annotation writer not found")
}

fun PsiAnnotation.setAnnotationValue(attributeName: String?, value: Any?) {
    return AnnotationWriter.getInstance(this)
        ?.setAnnotationValue(this, attributeName, value)
        ?: throw UnsupportedOperationException("Annotation writer not found")
}

fun PsiModifierListOwner.addAnnotation(annotationFqn: String): PsiAnnotation? {
    return (AnnotationWriter.getInstance(this)
        ?: throw UnsupportedOperationException("Annotation writer not found"))
        .addAnnotation(this, annotationFqn)
}

fun PsiModifierListOwner.addAnnotation(targetAnn: PsiAnnotation): PsiAnnotation? {
    return (AnnotationWriter.getInstance(this)
        ?: throw UnsupportedOperationException("Annotation writer not found"))
        .addAnnotation(this, targetAnn)
}

/**
 * Writes to the first listed name already declared on the annotation, so aliases stay as written.
 * Example: for ["value", "path"] with only path declared, path is updated. When none is declared,
 * the first name is used.
 */
fun PsiAnnotation.setAnnotationValue(attributeNames: List<String>, value: Any?) {
    // An empty list leaves no fallback name for first(), so it is rejected up front.
    require(attributeNames.isNotEmpty())

    val writer = AnnotationWriter.getInstance(this)
        ?: throw UnsupportedOperationException("Annotation writer not found")

    for (attrName in attributeNames) {
        if (findDeclaredAttributeValue(attrName) != null) {
            writer.setAnnotationValue(this, attrName, value)
            return
        }
    }

    writer.setAnnotationValue(this, attributeNames.first(), value)
}

/**
 * Null only when the annotation is absent and the writer could not add it; it throws if no writer
 * exists.
 */
fun PsiModifierListOwner.findOrCreateAnnotation(annotationFqn: String): PsiAnnotation? {
    var annotation = getAnnotation(annotationFqn)
    if (annotation == null) {
        annotation = addAnnotation(annotationFqn)
    }
    return annotation
}
