/*
 * Unwraps an Optional-typed expression in the UNWRAP scope. isAcceptable looks only at the source
 * and ignores the target. generateExpression returns an inline result typed as the unwrapped type,
 * whose text appends either the mapper method's configured throw call or orElse(null).
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.InlineMappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class UnwrapOptionalMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.UNWRAP)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType) =
        PsiHelper.isOptional(fromFqn)

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult = InlineMappingExpressionResult(
        fromFqn.unwrapType(project)) { expression, _ ->
            val orElseThrowException = mapperMethodExpression.optionalIfNotPresentException
            // When the mapper method names an exception for the missing value,
            // orElseThrowExceptionKtSource builds the call that is appended after the dot.
            // Otherwise, orElse(null) makes an empty Optional produce null.
            if ( orElseThrowException!=null) {
               "$expression.${orElseThrowExceptionKtSource(orElseThrowException)}"
            }
            else {
                "$expression.orElse(null)"
            }
    }
}
