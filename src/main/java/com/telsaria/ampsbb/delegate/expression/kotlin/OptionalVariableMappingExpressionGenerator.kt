/*
 * Generates Kotlin code for a mapping whose source is an Optional. The variable is typed as the
 * target, or as the unwrapped target when the mapper asks to unwrap. Between two Optionals the
 * mapper runs inside Optional.map. Otherwise the source is unwrapped with orElse(null) or
 * orElseThrow and handed to the mapper. The result carries the expression, a val or var
 * declaration, and the text that reads the variable back.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.java.variableName
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class OptionalVariableMappingExpressionGenerator(val project: Project) :
    MappingExpressionGenerator {

    /**
     * Used in the TYPE_MAPPING and MAP_COLLECTION_TO_COLLECTION scopes.
     */
    override val scopes: Collection<ExpressionScope> =
        listOf(ExpressionScope.TYPE_MAPPING, ExpressionScope.MAP_COLLECTION_TO_COLLECTION)

    /**
     * Any Optional source is accepted; the target type is not checked.
     */
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType) =
        PsiHelper.isOptional(fromFqn)

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        val unwrappedType = toFqn.unwrapType(project)
        // resultType is the target after unwrapType when unwrapOptional is set, and the target as
        // is otherwise.
        val resultType = if (mapperMethodExpression.unwrapOptional) unwrappedType else toFqn
        // True only when the variable stays an Optional. In that case nothing is unwrapped.
        val isOptionalToOptional = PsiHelper.isOptional(fromFqn) && PsiHelper.isOptional(resultType)
        // The name is derived from toFqn, even when the variable holds the unwrapped type.
        val varName = mapperMethodExpression.variableName(project, toFqn)
        // The preview flag is ignored because the expression text does not depend on it.
        val expression = { expressionToMap: String, _: Boolean ->
            generateVariableExprText(mapperMethodExpression, expressionToMap, isOptionalToOptional)
        }

        // The declaration uses var when isMutable and val otherwise, with an explicit type from
        // PsiHelper.fqn. It has the form "val name: Type = expression", with no semicolon.
        return VariableMappingExpressionResult(
            resultType,
            varName,
            expression,
            { expressionToMap, variableName, isPreview, isMutable ->
                """
            ${if (isMutable) "var" else "val"} $variableName: ${PsiHelper.fqn(
                    resultType.canonicalText,
                    isPreview
                )} = ${expression(expressionToMap, isPreview)}
            """.trimIndent()
            },
            { _, variableName, isPreview ->
                if (isOptionalToOptional)
                    // Optional to Optional: the variable already holds the Optional.
                    variableName
                else if (PsiHelper.isOptional(toFqn) && !mapperMethodExpression.unwrapOptional)
                    "${PsiHelper.fqn("java.util.Optional", isPreview)}.ofNullable($variableName)"
                else
                    variableName
            }
        )
    }

    /**
     * Builds the Kotlin expression applied to expressionToMap, the source's code text.
     */
    private fun generateVariableExprText(
        mapperMethodExpression: ExpressionMethod,
        expressionToMap: String,
        isOptionalToOptional: Boolean
    ): String {
        val ifNotPresentException = mapperMethodExpression.optionalIfNotPresentException

        if (isOptionalToOptional) {
            val methodReference = mapperMethodExpression.methodExpression("", true)
            // A method reference is passed in parentheses and any other mapper expression as a
            // trailing lambda. With X being methodExpression("", true), this gives "source.map(X)"
            // or "source.map { X }".
            return if (mapperMethodExpression.isMethodReference)
                "$expressionToMap.map($methodReference)"
            else
                "$expressionToMap.map { $methodReference }"
        }

        // orElseThrow gets a lambda that constructs the exception from its fqn and its args joined
        // with commas. For example, fqn a.B with args x and y gives "orElseThrow {\na.B(x, y)\n}".
        val unwrapExpr =
            if (ifNotPresentException == null)
                "orElse(null)"
            else
                "orElseThrow {\n" +
                    "${ifNotPresentException.fqn}(${ifNotPresentException.args.joinToString(", ")})\n" +
                    "}"

        // The unwrapped source, for example "source.orElse(null)", becomes the mapper expression's
        // argument.
        return mapperMethodExpression.methodExpression("$expressionToMap.$unwrapExpr", false)
    }
}
