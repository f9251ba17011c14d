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
