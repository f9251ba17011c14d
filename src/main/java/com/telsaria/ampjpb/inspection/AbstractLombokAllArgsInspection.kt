/*
 * Flags Java classes that carry a chosen Lombok annotation but have no no-argument constructor.
 * Subclasses pick the annotation through annotationFqn.
 */
package com.telsaria.ampjpb.inspection

import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UClass

abstract class AbstractLombokAllArgsInspection : AbstractEntityAnnotationInspection() {
    /**
     * Applies only when no constructor has zero parameters, annotationFqn is present, and
     * lombok.NoArgsConstructor is absent.
     */
    override fun isApplyInspection(psiClass: PsiClass): Boolean {
        return psiClass.language == JavaLanguage.INSTANCE
                && psiClass.constructors.none { it.parameterList.isEmpty }
                && psiClass.annotations.any { it.hasQualifiedName(annotationFqn) }
                && psiClass.annotations.none { it.hasQualifiedName("lombok.NoArgsConstructor") }
    }

    abstract val annotationFqn: String

    override fun getProblemPsiElements(uClass: UClass): Array<PsiElement> {
        val lombokAnnotation = uClass.findAnnotation(annotationFqn)
        // Highlights the annotation itself. The result is empty when the annotation or its source
        // PSI is missing.
        return lombokAnnotation?.sourcePsi?.let { arrayOf(it) } ?: emptyArray()
    }
}
