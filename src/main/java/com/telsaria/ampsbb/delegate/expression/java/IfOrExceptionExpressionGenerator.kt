/*
 * Turns a boolean-valued mapping expression into a Java guard statement that throws when the
 * condition is false. It is offered only for the IF_OR_EXCEPTION scope and accepts any source
 * type, as long as the target is primitive boolean. The source text is built lazily by the inline
 * result lambda, which receives the expression to map.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExceptionModel
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.InlineMappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes

class IfOrExceptionExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> get() {
        return listOf(
            ExpressionScope.IF_OR_EXCEPTION
        )
    }

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // Only primitive boolean matches here; a boxed java.lang.Boolean target is not accepted.
        return toFqn == PsiTypes.booleanType()
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        return InlineMappingExpressionResult(
            toFqn
        ) { expressionToMap: String, _: Boolean ->
            val condition = mapperMethodExpression.methodExpression(expressionToMap, false)
            // Uses the method's own exception when it has one, else a RuntimeException with no
            // arguments, which renders as "throw new java.lang.RuntimeException()".
            val exceptionModel =
                mapperMethodExpression.optionalIfNotPresentException ?: getRuntimeExceptionModel()
            "if (!$condition) {\n" +
                "${throwExceptionJavaSource(exceptionModel)};\n" +
                    "}"
        }
    }

    private fun getRuntimeExceptionModel(): ExceptionModel {
        return ExceptionModel("java.lang.RuntimeException", emptyArray())
    }
}
