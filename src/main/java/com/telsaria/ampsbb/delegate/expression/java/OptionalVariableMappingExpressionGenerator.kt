/*
 * Generates Java code for a mapping whose source is an Optional. The result is a variable typed as
 * the target, or as the unwrapped target when the mapper method asks to unwrap. Between two
 * Optionals the mapper call goes inside Optional.map. Otherwise the source is unwrapped with
 * orElse(null) or an orElseThrow call and then passed to the mapper. The returned
 * VariableMappingExpressionResult carries the expression, the declaration statement, and the text
 * that reads the variable back.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MethodReferenceExpressionMethod
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResult
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class OptionalVariableMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {
    /**
     * Used in the TYPE_MAPPING and MAP_COLLECTION_TO_COLLECTION scopes.
     */
    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.TYPE_MAPPING, ExpressionScope.MAP_COLLECTION_TO_COLLECTION)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // Any Optional source is accepted; the target type is not checked.
        return PsiHelper.isOptional(fromFqn)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        val unwrappedTo = toFqn.unwrapType(project)
        // resultType is the variable's type. It is the target after unwrapType when unwrapOptional
        // is set, and the target as is otherwise.
        val resultType = if (mapperMethodExpression.unwrapOptional) unwrappedTo else toFqn
        // True only when the variable stays an Optional. In that case the mapper runs inside map
        // and nothing is unwrapped.
        val isOptionalToOptional = PsiHelper.isOptional(fromFqn) && PsiHelper.isOptional(resultType)

        // The preview flag is ignored because the expression text does not depend on it. Only the
        // declared type below uses it.
        val generateExprText = { expressionToMap: String, _: Boolean ->
            generateExprText(mapperMethodExpression, expressionToMap, isOptionalToOptional)
        }

        // The declaration puts the type's canonical text through PsiHelper.fqn with the preview
        // flag, followed by the name, the expression and a semicolon.
        return VariableMappingExpressionResult(
            resultType,
            mapperMethodExpression.variableName(project, toFqn),
            generateExprText,
            { expressionToMap: String, variableName: String, isPreview: Boolean, _: Boolean ->
                """
                ${PsiHelper.fqn(resultType.canonicalText, isPreview)} $variableName = ${generateExprText(expressionToMap, isPreview)};
                """.trimIndent()
            },
            { _, variableName: String, isPreview: Boolean ->
                when {
                    // Optional to Optional: the variable already holds the Optional, so it is read
                    // as is.
                    isOptionalToOptional -> variableName
                    PsiHelper.isOptional(toFqn) && !mapperMethodExpression.unwrapOptional -> "${PsiHelper.fqn("java.util.Optional", isPreview)}.ofNullable($variableName)"
                    else -> variableName
                }
            }
        )
    }

    /**
     * Builds the mapping expression applied to expressionToMap, the source's code text.
     */
    private fun generateExprText(expression: ExpressionMethod, expressionToMap: String, isOptionalToOptional: Boolean): String {
        val ifNotPresentException = expression.optionalIfNotPresentException
        return if (isOptionalToOptional) {
            val additionalParams = when(expression) {
                is MethodReferenceExpressionMethod -> {
                    // Only a method reference with a non-empty additionalParams list gets an
                    // explicit lambda variable.
                    expression.additionalParams?.isNotEmpty() == true
                }
                else -> false
            }

            if (additionalParams) {
                // The lambda variable is the first character of expressionToMap, or "it" when the
                // text is empty. For example, "order" gives "order.map(" + methodExpression("o",
                // true) + ")".
                val variableExpression = expressionToMap.firstOrNull()?.toString() ?: "it"
                "$expressionToMap.map(${(expression as MethodReferenceExpressionMethod).methodExpression(variableExpression, true)})"
            } else {
                "$expressionToMap.map(${expression.methodExpression("", true)})"
            }
        } else {
            // Without a configured exception, a missing value becomes null before the mapper call.
            // Otherwise orElseThrowExceptionJavaSource builds the throwing call.
            val unwrapExpr = when {
                ifNotPresentException == null -> "orElse(null)"
                else -> orElseThrowExceptionJavaSource(ifNotPresentException)
            }
            // The unwrapped source, for example "source.orElse(null)", becomes the mapper
            // expression's argument.
            expression.methodExpression("$expressionToMap.${unwrapExpr}", false)
        }
    }
}
