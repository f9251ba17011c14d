/*
 * Looks up annotations and their attribute expressions on declarations that may come from Kotlin
 * source. getAnnotation first asks the Java view of the declaration. It then falls back to
 * getSourcePsiAnnotation, which scans the Kotlin annotation entries of the UAST source element,
 * and converts any match with toPsiAnnotation. getAttribute reaches the Kotlin origin behind a
 * light annotation to read an argument expression.
 */
package com.telsaria.ampsbb.service.annotation.impl

import com.telsaria.ampjpb.backend.kotlin.findArgument
import com.telsaria.ampjpb.backend.kotlin.getFqn
import com.telsaria.ampsbb.service.annotation.AnnotationReader
import com.telsaria.ampsbb.util.toPsiAnnotation
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifierListOwner
import org.jetbrains.kotlin.asJava.elements.KtLightElement
import org.jetbrains.kotlin.psi.KtAnnotated
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.uast.toUElement

class KotlinAnnotationReader(
    val project: Project
) : AnnotationReader {

    override fun getAnnotation(methodOrClass: PsiModifierListOwner, annotationFqn: String): PsiAnnotation? {
        val javaPsiAnnotation = methodOrClass.getAnnotation(annotationFqn)
        if (javaPsiAnnotation != null) {
            return javaPsiAnnotation
        }

        // Returns null when no Kotlin entry matches.
        val sourcePsiAnnotation = getSourcePsiAnnotation(methodOrClass, annotationFqn)
        return (sourcePsiAnnotation as? KtAnnotationEntry)?.toPsiAnnotation()
    }

    override fun getSourcePsiAnnotation(methodOrClass: PsiModifierListOwner, annotationFqn: String): PsiElement? {
        // Yields null when there is no UAST element or its source is not KtAnnotated, as for Java
        // declarations.
        val ktAnnotated = methodOrClass.toUElement()?.sourcePsi as? KtAnnotated ?: return null

        // The first entry whose resolved name equals annotationFqn wins.
        return ktAnnotated.annotationEntries.find {
            it.getFqn() == annotationFqn
        }
    }

    override fun getAttribute(annotation: PsiAnnotation, attributeName: String?): PsiElement? {
        // Only light annotations backed by a KtAnnotationEntry give an attribute. Plain Java
        // annotations return null.
        val ktAnnotation = (annotation as? KtLightElement<*, *>)?.kotlinOrigin

        if (ktAnnotation is KtAnnotationEntry) {
            return ktAnnotation.findArgument(attributeName)?.argumentExpression
        }

        return null
    }
}
