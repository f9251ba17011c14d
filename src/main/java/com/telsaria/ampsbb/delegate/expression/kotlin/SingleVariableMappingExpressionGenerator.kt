/*
 * Generates an inline Kotlin expression that calls the mapper method on the source expression, for
 * any pair of types in type and collection mappings. When the mapper's Optional must be unwrapped,
 * the call gets either the text from orElseThrowExceptionKtSource or orElse(null). In the
 * orElse(null) case the result type and its isNullable flag are marked nullable to match.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.InlineMappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class SingleVariableMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(
        ExpressionScope.TYPE_MAPPING,
        ExpressionScope.MAP_COLLECTION_TO_COLLECTION
    )

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType) = true

    override fun generateExpression(mutableContext: MutableDelegateContext,
                                    mapperMethodExpression: ExpressionMethod,
                                    fromFqn: PsiType, toFqn: PsiType): MappingExpressionResult {

        // Nullable when the mapper itself is, or when unwrapping falls back to orElse(null);
        // unwrapping with an exception configured adds no nullability here.
        val isNullable = mapperMethodExpression.isNullable ||
            (mapperMethodExpression.unwrapOptional && mapperMethodExpression.optionalIfNotPresentException == null)
        // The type is rebuilt from its text with a trailing question mark, so Foo becomes Foo?.
        val ktToFqn = if (isNullable)
            toFqn.canonicalText.plus("?").toPsiType(project)
        else
            toFqn
        // The preview flag is ignored here, and the method text is always built with false.
        return InlineMappingExpressionResult(ktToFqn) {expression, isPreview ->
            mapperMethodExpression.methodExpression(expression, false).let { getExpression ->
                mapperMethodExpression.optionalIfNotPresentException?.let {
                    // A configured exception takes precedence over plain unwrapping; only without
                    // one does unwrapOptional append orElse(null).
                    getExpression + ".${orElseThrowExceptionKtSource(it)}"
                }
                ?: if (mapperMethodExpression.unwrapOptional) {
                    "$getExpression.orElse(null)"
                } else getExpression
            }
        }.also {
            it.isNullable = isNullable
        }
    }
}
