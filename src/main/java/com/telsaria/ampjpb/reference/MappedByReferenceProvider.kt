/*
 * Attaches a MappedByReference to string expressions passed as the mappedBy parameter of JPA
 * relationship annotations, so those values resolve, complete and are checked like code
 * references.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.intellij.patterns.StandardPatterns
import com.intellij.patterns.uast.UExpressionPattern
import com.intellij.patterns.uast.UastPatterns
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.UastInjectionHostReferenceProvider
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression

class MappedByReferenceProvider: UastInjectionHostReferenceProvider() {

    companion object {
        /**
         * The four relationship annotation names are expanded under both the javax.persistence and
         * jakarta.persistence packages, which gives eight accepted qualified names. Only the
         * parameter named mappedBy matches.
         */
        val pattern: UExpressionPattern<UExpression, *> = UastPatterns.injectionHostUExpression()
            .annotationParam(StandardPatterns.string()
                .oneOf(listOf(
                    JpaAttributeAnnotation.OneToMany,
                    JpaAttributeAnnotation.ManyToMany,
                    JpaAttributeAnnotation.OneToOne,
                    JpaAttributeAnnotation.ManyToOne
                ).flatMap { listOf("javax.persistence.${it.name}", "jakarta.persistence.${it.name}")}
            ), "mappedBy")
    }

    override fun getReferencesForInjectionHost(uExpression: UExpression,
                                               host: PsiLanguageInjectionHost,
                                               context: ProcessingContext): Array<PsiReference> {
        // Each matched expression yields exactly one reference, built from the UAST expression
        // rather than from the injection host.
        return arrayOf(MappedByReference(uExpression))
    }

}
