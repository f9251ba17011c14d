/*
 * Builds database-schema references for string expressions found through UAST. The final entry
 * point returns no references unless DBeaverAccessible.accessible is true and the expression has
 * source PSI. Only then does it delegate to the subclass's provideReferences.
 */
package com.telsaria.ampsbb.sql.reference

import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.UastInjectionHostReferenceProvider
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression

abstract class AbstractDBSchemaBasedReferenceProvider : UastInjectionHostReferenceProvider() {
    final override fun getReferencesForInjectionHost(
        uExpression: UExpression,
        host: PsiLanguageInjectionHost,
        context: ProcessingContext
    ): Array<PsiReference> {
        // The sourcePsi check matters because the DBSchemaBasedReference constructor dereferences
        // sourcePsi with !!, which would throw on null.
        if (!DBeaverAccessible.accessible || uExpression.sourcePsi == null) return emptyArray()
        return provideReferences(uExpression, host, context)
    }

    protected abstract fun provideReferences(
        uExpression: UExpression,
        host: PsiLanguageInjectionHost,
        context: ProcessingContext
    ): Array<PsiReference>
}
