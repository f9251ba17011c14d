/*
 * Resolves any Kotlin expression to its raw source text without evaluating it, so a + b yields "a
 * + b".
 */
package com.telsaria.ampsbb.type

import org.jetbrains.kotlin.psi.KtExpression

class KtExpressionResolver : PsiElementValueResolver<KtExpression> {
    override fun psiElementType(): Class<KtExpression> {
        return KtExpression::class.java
    }

    override fun resolve(psiElement: KtExpression): PsiValueHolder? {
        return PsiValueHolder(psiElement, psiElement.text)
    }
}
