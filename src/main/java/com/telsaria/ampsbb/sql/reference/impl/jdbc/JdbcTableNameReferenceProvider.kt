/*
 * Each string matched by pattern becomes exactly one JdbcTableNameReference, and that reference
 * checks and completes table names itself.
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

/**
 * `@Table("Short.Name")`
 * or
 * `@Table(name = "Short.Name")`
 */
class JdbcTableNameReferenceProvider : AbstractDBSchemaBasedReferenceProvider() {

    override fun provideReferences(uExpression: UExpression, host: PsiLanguageInjectionHost, context: ProcessingContext): Array<PsiReference> {
        return arrayOf(JdbcTableNameReference(uExpression))
    }

    companion object {

        val pattern: ElementPattern<UExpression> =
            StandardPatterns.or(
                injectionHostUExpression()
                    .annotationParam(
                        StandardPatterns.string().equalTo("org.springframework.data.relational.core.mapping.Table"),
                        "name"
                    ),
                injectionHostUExpression()
                    .annotationParam(
                        StandardPatterns.string().equalTo("org.springframework.data.relational.core.mapping.Table"),
                        "value"
                    )
            )
    }
}
