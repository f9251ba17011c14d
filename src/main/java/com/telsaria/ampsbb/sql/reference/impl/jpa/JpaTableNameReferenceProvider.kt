/*
 * Decides which annotation strings get table-name references. The companion pattern matches
 * injection-host expressions passed as the "name" or "value" parameter of the Table or JoinTable
 * annotations, under both the javax and jakarta persistence packages. provideReferences then wraps
 * each match in a single JpaTableNameReference.
 */
package com.telsaria.ampsbb.sql.reference.impl.jpa

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampsbb.sql.reference.AbstractDBSchemaBasedReferenceProvider
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns.or
import com.intellij.patterns.StandardPatterns.string
import com.intellij.patterns.uast.UastPatterns
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression

class JpaTableNameReferenceProvider : AbstractDBSchemaBasedReferenceProvider() {

    override fun provideReferences(
            uExpression: UExpression,
            host: PsiLanguageInjectionHost,
            context: ProcessingContext
    ): Array<PsiReference> {
        // Returns exactly one reference per matched expression. The host and context arguments are
        // not used.
        return arrayOf(JpaTableNameReference(uExpression))
    }

    companion object {
        /**
         * Each annotation's name is prefixed with both package roots, so the two annotations give
         * four qualified names.
         */
        val jpaTableAnnotationFqns: List<String> =
                listOf(
                        JpaEntityAnnotation.Table,
                        JpaAttributeAnnotation.JoinTable
                )
                        .flatMap { annotation ->
                            listOf("javax.persistence.${annotation.name}", "jakarta.persistence.${annotation.name}")
                        }


        /**
         * Either parameter name qualifies, so a match on "name" or on "value" is enough.
         */
        val pattern: ElementPattern<UExpression> = or(
                UastPatterns.injectionHostUExpression().annotationParam(string().oneOf(jpaTableAnnotationFqns), "name"),
                UastPatterns.injectionHostUExpression().annotationParam(string().oneOf(jpaTableAnnotationFqns), "value")
        )
    }
}
