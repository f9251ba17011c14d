/*
 * Gives a reference expression the value of its resolved target through PsiValueProvider, or an
 * UnresolvedReferenceValueHolder holding the reference text when there is no target or no value.
 */
package com.telsaria.ampsbb.type

import com.telsaria.ampsbb.type.PsiValueProvider.Companion.resolvedValueWithHolder
import com.intellij.psi.PsiReferenceExpression

@Suppress("unused")
class PsiReferenceExpressionResolver : PsiElementValueResolver<PsiReferenceExpression> {
    override fun psiElementType(): Class<PsiReferenceExpression> {
        return PsiReferenceExpression::class.java
    }

    override fun resolve(psiElement: PsiReferenceExpression): PsiValueHolder? {
        return psiElement.resolve()
            ?.resolvedValueWithHolder()
            ?: UnresolvedReferenceValueHolder(psiElement)
    }
}
