/*
 * Common base for database-object references. It anchors on the expression's source PSI, which
 * must be non-null, and is created soft. Subclasses supply the existence check, completion
 * variants and unresolved message.
 */
package com.telsaria.ampsbb.sql.reference

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.uast.UExpression

abstract class DBSchemaBasedReference(protected val uExpression: UExpression) :
    PsiReferenceBase<PsiElement>(uExpression.sourcePsi!!, true) {

    abstract fun dbObjectNameExists(): Boolean

    abstract override fun getVariants(): Array<LookupElement>

    abstract fun getUnresolvedMessage(): String
}
