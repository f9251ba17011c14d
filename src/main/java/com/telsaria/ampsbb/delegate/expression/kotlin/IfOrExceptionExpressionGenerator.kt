/*
 * Generates a Kotlin guard that throws when a boolean check made through the mapper method fails,
 * used only in the if-or-exception scope. The condition text comes from the mapper method. The
 * exception is the method's optionalIfNotPresentException, or a RuntimeException model when that
 * is null, and throwExceptionKtSource renders the throw.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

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

class IfOrExceptionExpressionGenerator(
    val project: Project
) : MappingExpressionGenerator {

    /**
     * The getter builds a new list on each read instead of storing one.
     */
    override val scopes: Collection<ExpressionScope>
        get() = listOf(ExpressionScope.IF_OR_EXCEPTION)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // Only the primitive boolean target is accepted, and the source type is not checked.
        return toFqn == PsiTypes.booleanType()
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // For condition text C, the output is if (!C) { followed by the throw on its own line and
        // a closing brace. isPreview is not used here, and the condition is always built in
        // non-preview form.
        return InlineMappingExpressionResult(
            toFqn,
            { sourceExpression, isPreview ->
                val condition = mapperMethodExpression.methodExpression(sourceExpression, false)
                // Falls back to a RuntimeException when the method defines no exception of its own
                val ifNotPresentException =
                    mapperMethodExpression.optionalIfNotPresentException ?: this.getRuntimeExceptionModel()
                "if (!${condition}) {\n" +
                        throwExceptionKtSource(ifNotPresentException) +
                        "\n}"
            }
        )
    }

    /**
     * Models a plain RuntimeException with an empty second argument.
     */
    private fun getRuntimeExceptionModel(): ExceptionModel {
        return ExceptionModel("java.lang.RuntimeException", arrayOf())
    }
}
