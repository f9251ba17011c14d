/*
 * Unwraps an Optional source value inline under the UNWRAP scope. Acceptance is checked through
 * PsiHelper.isOptional on the source type. The produced result carries the unwrapped type together
 * with a lambda that appends a call to the incoming expression.
 */
package com.telsaria.ampsbb.delegate.expression.java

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

class UnwrapOptionalMappingExpressionGenerator(
    val project: Project
) : MappingExpressionGenerator {

    override val scopes = listOf(ExpressionScope.UNWRAP)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        return PsiHelper.isOptional(fromFqn)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        return InlineMappingExpressionResult(fromFqn.unwrapType(project)) { expression, _ ->
            mapperMethodExpression.optionalIfNotPresentException?.let {
                "$expression.${orElseThrowExceptionJavaSource(it)}"
            } ?: "$expression.orElse(null)"
        }
    }
}
