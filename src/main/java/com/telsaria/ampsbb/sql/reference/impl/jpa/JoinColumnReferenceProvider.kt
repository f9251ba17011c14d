/*
 * Each string expression that matches the companion's pattern gets one JoinColumnReference; the
 * rest of the reference lookup comes from AbstractDBSchemaBasedReferenceProvider. The pattern
 * takes injection-host expressions used as the name attribute of the annotation named by
 * JpaAttributeAnnotation.JoinColumn, under either javax.persistence or jakarta.persistence, so
 * both packages get the same references.
 */
package com.telsaria.ampsbb.sql.reference.impl.jpa

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampsbb.sql.reference.AbstractDBSchemaBasedReferenceProvider
import com.intellij.patterns.StandardPatterns.string
import com.intellij.patterns.uast.UExpressionPattern
import com.intellij.patterns.uast.UastPatterns
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression

/**
 * Gives the name of a JoinColumn (javax or jakarta) a column reference.
 */
class JoinColumnReferenceProvider : AbstractDBSchemaBasedReferenceProvider() {

    override fun provideReferences(uExpression: UExpression, host: PsiLanguageInjectionHost, context: ProcessingContext): Array<PsiReference> {
        return arrayOf(JoinColumnReference(uExpression))
    }

    companion object {
        val pattern: UExpressionPattern<UExpression, *> = UastPatterns.injectionHostUExpression()
                .annotationParam(
                        string().oneOf(
                                listOf(JpaAttributeAnnotation.JoinColumn).flatMap { annotation ->
                                    listOf("javax.persistence.${annotation.name}", "jakarta.persistence.${annotation.name}")
                                }
                        ),
                        "name")
    }
}
