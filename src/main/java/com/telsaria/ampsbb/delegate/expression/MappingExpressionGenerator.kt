/*
 * Strategy for one kind of type conversion: scopes tells where it applies, isAcceptable filters
 * source and target type pairs, and generateExpression builds the result or returns null.
 */
package com.telsaria.ampsbb.delegate.expression

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.intellij.psi.PsiType

interface MappingExpressionGenerator {
    val scopes: Collection<ExpressionScope>

    fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean

    fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult?
}
