/*
 * Extension helpers for testing and editing annotations on PSI declarations. The presence checks
 * use MetaAnnotationUtil, so an annotation counts when it is applied directly or is carried by
 * another annotation on the owner. setAnnotationValue adds, changes or removes a single attribute,
 * creating the annotation or deleting it when that is needed. Because it edits PSI, it has to run
 * where the platform allows writes. getAllAnnotations collects annotations, optionally up the
 * hierarchy, and findAnnotation turns them into UAST, so one predicate works for both Java and
 * Kotlin sources.
 */
package com.telsaria.ampjpb.util

import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInsight.MetaAnnotationUtil
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiModifierListOwner
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.toUElement

object SpringAnnotationUtil {

    fun PsiModifierListOwner.isAnnotatedByInheritance(annotationFqn: String) =
            MetaAnnotationUtil.isMetaAnnotated(this, listOf(annotationFqn))

    /** The same as [isAnnotatedByInheritance] on the owner, for callers that pass it. */
    @JvmName("isAnnotatedByInheritanceOf")
    fun isAnnotatedByInheritance(owner: PsiModifierListOwner, annotationFqn: String): Boolean =
            owner.isAnnotatedByInheritance(annotationFqn)

    fun PsiClass.hasAnyAnnotation(vararg annotationsFqn: String) =
            annotationsFqn.any { isAnnotatedByInheritance(it) }

    fun PsiClass.hasNoneAnnotations(vararg annotationsFqn: String) =
            annotationsFqn.none { isAnnotatedByInheritance(it) }

    /**
     * Returns the annotation that now holds the value, or null after a removal or when there was
     * nothing to do. The value is parsed as expression text, so a string literal has to include
     * its own quotes.
     */
    fun PsiModifierListOwner.setAnnotationValue(annotationFqn: String, attributeName: String, value: String?): PsiElement? {
        val annotation = getAnnotation(annotationFqn)
        val psiElementFactory = PsiElementFactory.getInstance(project)
        return if (value.isNullOrEmpty()) {
            // remove annotation or annotations attribute
            if (annotation != null) {
                annotation.findDeclaredAttributeValue(attributeName)?.parent?.delete() // удалить сам аттрибут
                // all() is true for an annotation with no attributes left, so removing its last
                // attribute also removes the annotation.
                if(annotation.attributes.all { annotation.findDeclaredAttributeValue(it.attributeName) == null }) annotation.delete() // или даже целиком annotation
                null
            } else {
                // nothing to do
                null
            }
        } else {
            if (annotation == null) {
                // For the default attribute the shorthand form is built directly; for example,
                // annotationFqn "a.B" with value "1" gives @a.B(1).
                if (attributeName == PsiAnnotation.DEFAULT_REFERENCED_METHOD_NAME) {
                    // modifierList!! throws when the owner has no modifier list.
                    val newAnnotation = modifierList!!.add(psiElementFactory.createAnnotationFromText("@$annotationFqn($value)", this)) as PsiAnnotation
                    newAnnotation
                } else {
                    // Any other attribute starts from a bare annotation and is then set by name,
                    // giving @a.B(name = value).
                    val newAnnotation = modifierList!!.add(psiElementFactory.createAnnotationFromText("@$annotationFqn", this)) as PsiAnnotation
                    newAnnotation.setDeclaredAttributeValue(attributeName, psiElementFactory.createExpressionFromText(value, newAnnotation))
                    newAnnotation
                }
            } else {
                // The attribute is replaced or added in place, and the annotation's other
                // attributes are kept.
                annotation.setDeclaredAttributeValue(attributeName, psiElementFactory.createExpressionFromText(value, annotation))
                annotation
            }
        }
    }

    fun PsiModifierListOwner.getAllAnnotations(inHierarchy: Boolean) =
            AnnotationUtil.getAllAnnotations(this, inHierarchy, LinkedHashSet())

    fun PsiModifierListOwner.findAnnotation(inHierarchy: Boolean, predicate: (UAnnotation) -> Boolean) =
            getAllAnnotations(inHierarchy).mapNotNull { it.toUElement(UAnnotation::class.java) }.firstOrNull(predicate)
}
