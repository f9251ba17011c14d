/*
 * Generates Java source that maps every element of an Iterable source into a collection held in a
 * new local variable. The generated expression streams the source through StreamSupport and its
 * spliterator, then applies the mapper method with map. It can then drop empty Optionals, and it
 * collects with generateCollectExpr. The result declares a variable holding that expression, and
 * later uses refer to it only by name.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampintellij.util.CommonClassFqn
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.generateVariableName
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MethodReferenceExpressionMethod
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResult
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.intellij.codeInspection.isInheritorOf
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType

class IterableVariableMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {
    override val scopes = listOf(
            ExpressionScope.TYPE_MAPPING
    )

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        val type = CommonClassFqn.ITERABLE.java
        // The source test checks the prefix of the canonical text, so a parameterized form such as
        // one with a type argument still matches, while the target is tested through inheritance.
        return fromFqn.canonicalText.startsWith(type) && toFqn.isInheritorOf(type)
    }

    override fun generateExpression(
            mutableContext: MutableDelegateContext,
            mapperMethodExpression: ExpressionMethod,
            fromFqn: PsiType,
            toFqn: PsiType
    ): MappingExpressionResult {
        // The element type of the target supplies the generic argument in the variable
        // declaration.
        val unwrappedType = toFqn.unwrapType(project)
        // The name comes from the mapper method's variable name, is pluralized (for example
        // "order" gives "orders") and then passes through generateVariableName.
        val variableName = generateVariableName(project) {
            StringUtil.pluralize(mapperMethodExpression.variableName(project, toFqn))
        }
        val expression: (String, Boolean) -> String = { expressionToMap, isPreview ->
            val expression = if ((mapperMethodExpression as? MethodReferenceExpressionMethod)?.additionalParams?.isNotEmpty() == true) {
                val variableExpression = expressionToMap.firstOrNull()?.toString() ?: "it"
                mapperMethodExpression.methodExpression(variableExpression, true).let { "map($it)"}
            } else {
                mapperMethodExpression.methodExpression("", true).let { "map($it)"}
            }
            """
            ${PsiHelper.fqn("java.util.stream.StreamSupport", isPreview)}.stream($expressionToMap.spliterator(), false)
                .$expression${unwrapOptionalForCollection(mapperMethodExpression, isPreview)}
                ${generateCollectExpr(mutableContext, isPreview, toFqn)}
            """.trimIndent()
        }
        return VariableMappingExpressionResult(
                toFqn,
                variableName,
                expression,
                { expressionToMap, variable, isPreview, _ ->
                    val collectionFqn = (toFqn as? PsiClassType)?.rawType()?.canonicalText ?: "java.util.List"
                    "${PsiHelper.fqn(collectionFqn, isPreview)}<${PsiHelper.fqn(unwrappedType.canonicalText, isPreview)}> $variable = ${expression(expressionToMap, isPreview)};"
                }
        ) { _, variable, _ -> variable }
    }

}
