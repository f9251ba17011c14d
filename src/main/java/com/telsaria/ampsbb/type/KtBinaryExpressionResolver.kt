/*
 * Resolves both operands and concatenates their values whatever the operator, so operands valued a
 * and b give ab. Operands that are missing or unresolved are skipped, and the result is an empty
 * string when none resolve.
 */
package com.telsaria.ampsbb.type

import org.jetbrains.kotlin.psi.KtBinaryExpression

class KtBinaryExpressionResolver : PsiElementValueResolver<KtBinaryExpression> {
    override fun psiElementType(): Class<KtBinaryExpression> {
        return KtBinaryExpression::class.java
    }

    override fun resolve(psiElement: KtBinaryExpression): PsiValueHolder? {
        val value: String? = listOf(psiElement.left, psiElement.right).mapNotNull { expr ->
            expr?.let { PsiValueProvider.resolvedValueWithHolder(it)?.value }
        }.joinToString(separator = "")
        return PsiValueHolder(psiElement, value)
    }
}
