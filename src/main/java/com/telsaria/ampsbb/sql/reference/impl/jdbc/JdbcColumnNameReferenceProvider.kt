/*
 * Each string matched by pattern becomes exactly one JdbcColumnNameReference, and that reference
 * does its own schema lookup.
 */
package com.telsaria.ampsbb.sql.reference.impl.jdbc

import com.telsaria.ampsbb.sql.reference.AbstractDBSchemaBasedReferenceProvider
import com.intellij.patterns.StandardPatterns
import com.intellij.patterns.uast.UExpressionPattern
import com.intellij.patterns.uast.injectionHostUExpression
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression

/**
 * `@Column("Short.Name")`
 * or
 * `@Column(value = "Short.Name")`
 */
class JdbcColumnNameReferenceProvider : AbstractDBSchemaBasedReferenceProvider() {

    override fun provideReferences(uExpression: UExpression, host: PsiLanguageInjectionHost, context: ProcessingContext): Array<PsiReference> {
        return arrayOf(JdbcColumnNameReference(uExpression))
    }

    companion object {

        val pattern: UExpressionPattern<UExpression, *> =
            injectionHostUExpression()
                .annotationParam(
                    StandardPatterns.string().equalTo("org.springframework.data.relational.core.mapping.Column"),
                    "value"
                )
    }
}
