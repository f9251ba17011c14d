/*
 * Resolves a Java literal to its constant value through the UAST literal view; a holder is always
 * returned, with a null value when UAST gives no literal.
 */
package com.telsaria.ampsbb.type

import com.intellij.psi.PsiLiteralExpression
import org.jetbrains.uast.ULiteralExpression
import org.jetbrains.uast.toUElement

class PsiLiteralExpressionResolver : PsiElementValueResolver<PsiLiteralExpression> {
    override fun psiElementType(): Class<PsiLiteralExpression> {
        return PsiLiteralExpression::class.java
    }

    override fun resolve(psiElement: PsiLiteralExpression): PsiValueHolder {
        return PsiValueHolder(psiElement, psiElement.toUElement(ULiteralExpression::class.java)?.value)
    }
}
