/*
 * Acts as a catch-all generator for the TYPE_MAPPING and MAP_COLLECTION_TO_COLLECTION scopes that
 * inlines a direct call to the mapper method on the source expression. When the mapper returns an
 * Optional, the call is followed either by an orElseThrow built from the configured exception or
 * by orElse(null). The result's nullable flag is set to match whichever form is produced.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.InlineMappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class SingleVariableMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {
    override val scopes: Collection<ExpressionScope> =
        listOf(ExpressionScope.TYPE_MAPPING, ExpressionScope.MAP_COLLECTION_TO_COLLECTION)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // No type check is made, so any source and target pair qualifies.
        return true
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // A configured exception takes precedence over unwrapOptional. For example, a call
        // find(id) renders as find(id).orElseThrow(...) when an exception is set,
        // find(id).orElse(null) when only unwrapOptional is true, and find(id) otherwise.
        return InlineMappingExpressionResult(
            toFqn,
            expression = { expressionToMap, isPreview ->
                val exp = mapperMethodExpression.methodExpression(expressionToMap, false)
                val ifNotPresentException = mapperMethodExpression.optionalIfNotPresentException
                if (ifNotPresentException != null) {
                    "$exp.${orElseThrowExceptionJavaSource(ifNotPresentException)}"
                } else if (mapperMethodExpression.unwrapOptional) {
                    "$exp.orElse(null)"
                } else {
                    exp
                }
            },
        ).apply {
            // orElse(null) can produce null, so that path is marked nullable; the orElseThrow path
            // is nullable only when the method itself is.
            isNullable = mapperMethodExpression.isNullable || (mapperMethodExpression.unwrapOptional && mapperMethodExpression.optionalIfNotPresentException == null)
        }
    }

}
