/*
 * Creates exactly one SchemaNameReference for each expression matched by the companion pattern.
 * The contributor reuses that same pattern for registration. Availability and source-PSI checks
 * already ran in the base class before provideReferences is called.
 */
package com.telsaria.ampsbb.sql.reference.impl

import com.telsaria.ampsbb.sql.reference.AbstractDBSchemaBasedReferenceProvider
import com.telsaria.ampsbb.sql.util.TABLE_ANNOTATION_QNS
import com.intellij.patterns.StandardPatterns.string
import com.intellij.patterns.uast.UExpressionPattern
import com.intellij.patterns.uast.injectionHostUExpression
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression

class SchemaNameReferenceProvider : AbstractDBSchemaBasedReferenceProvider() {

    companion object {
        /**
         * Matches an injection-host expression passed as the "schema" argument of an annotation
         * whose qualified name is in TABLE_ANNOTATION_QNS.
         */
        val pattern: UExpressionPattern<UExpression, *> = injectionHostUExpression()
                .annotationParam(string().oneOf(TABLE_ANNOTATION_QNS), "schema")
    }

    override fun provideReferences(uExpression: UExpression, host: PsiLanguageInjectionHost,
                                   context: ProcessingContext): Array<PsiReference> {
        return arrayOf(SchemaNameReference(uExpression))
    }
}
