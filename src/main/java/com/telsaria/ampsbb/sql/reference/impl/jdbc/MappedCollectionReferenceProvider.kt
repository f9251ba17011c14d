/*
 * Matches string literals given as the idColumn or keyColumn attribute of Spring Data's
 * MappedCollection annotation and attaches a MappedCollectionReference to each. The contributor
 * registers this provider using the pattern held in the companion object, so the pattern and the
 * provider must stay in step.
 */
package com.telsaria.ampsbb.sql.reference.impl.jdbc

import com.telsaria.ampsbb.sql.reference.AbstractDBSchemaBasedReferenceProvider
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.patterns.uast.injectionHostUExpression
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression

class MappedCollectionReferenceProvider : AbstractDBSchemaBasedReferenceProvider() {

    companion object {
        /**
         * Either attribute matches, and the annotation is compared by fully qualified name, so a
         * renamed or relocated annotation class would stop matching.
         */
        val pattern: ElementPattern<UExpression> = StandardPatterns.or(
            injectionHostUExpression()
                .annotationParam(
                    StandardPatterns.string().equalTo("org.springframework.data.relational.core.mapping.MappedCollection"),
                    "idColumn"
                ),
            injectionHostUExpression()
                .annotationParam(
                    StandardPatterns.string().equalTo("org.springframework.data.relational.core.mapping.MappedCollection"),
                    "keyColumn"
                )
        )
    }

    override fun provideReferences(
        uExpression: UExpression,
        host: PsiLanguageInjectionHost,
        context: ProcessingContext
    ): Array<PsiReference> {
        // Exactly one reference is created per matched expression; host and context are not used.
        return arrayOf(MappedCollectionReference(uExpression))
    }
}
