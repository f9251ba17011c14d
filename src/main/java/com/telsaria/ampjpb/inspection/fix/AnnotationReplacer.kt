package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiElement

/**
 * Performs operations with annotations
 */
abstract class AnnotationReplacer : HLanguageService {
    /**
     * Removes given annotation from given PsiElement
     */
    abstract fun removeAnnotation(psiElement: PsiElement, optimizeImports: Boolean = true)

    /**
     * Removes annotation attribute with given name
     */
    abstract fun removeAnnotationAttribute(psiElement: PsiElement, attributeName: String)

    /**
     * Replaces annotation on psiElement with the given one.
     *
     * @param psiElement element to replace annotation for
     * @param annotationFqn FQN name of the annotation to replace
     * @param migrateValueAttr if true annotation first argument is also remembered and transferred to new annotation, for example:
     * old annotation: @Column("full_name")
     * new annotation: @Column(name = "full_name")
     */
    abstract fun replace(psiElement: PsiElement, annotationFqn: String, migrateValueAttr: Boolean)

    /**
     * Replaces all annotations with the given one.
     */
    abstract fun replace(psiElement: PsiElement, annotationFqns: List<String>, migrateValueAttr: Boolean = false)

    /**
     * The companion is the provider keyed by this class, so callers get the implementation for
     * each language through AnnotationReplacer itself rather than constructing one.
     */
    companion object : HLanguageService.Provider<AnnotationReplacer>(AnnotationReplacer::class.java)
}
