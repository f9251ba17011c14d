/*
 * Maps one collection type to another by streaming the source, applying the element mapper inside
 * map(...) and collecting into the target. The result is variable-based: the declaration assigns
 * the stream pipeline to a pluralized generated name, typed as the target collection with its
 * unwrapped element type, and the final expression is only that name.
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
import com.telsaria.ampsbb.model.spring.security.toClassFqn
import com.intellij.codeInspection.isInheritorOf
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiType

class CollectionVariableMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    private val type = CommonClassFqn.COLLECTION.java

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.TYPE_MAPPING)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // Both sides only need to be Collection inheritors; element types are not compared here.
        return fromFqn.isInheritorOf(type) && toFqn.isInheritorOf(type)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // Element type of the target, used as the generic argument of the declared variable type.
        val unwrappedType = toFqn.unwrapType(project)
        // The base name comes from the mapper for the target type and is pluralized, so user
        // becomes users.
        val varName = generateVariableName(project) {
            StringUtil.pluralize(mapperMethodExpression.variableName(project, toFqn))
        }


        // Only a MethodReferenceExpressionMethod with a non-empty additionalParams list takes the
        // first branch; a null list counts as no parameters.
        val expression = { expressionToMap: String, isPreview: Boolean ->
            val hasParams = if (mapperMethodExpression is MethodReferenceExpressionMethod) {
                mapperMethodExpression.additionalParams?.isNotEmpty() ?: false
            } else {
                false
            }

            val mapExpression = if (hasParams) {
                // Only the first character of the source expression becomes the lambda parameter,
                // or it when the expression is empty; for a source of orders this gives o.
                val variableExpression = expressionToMap.firstOrNull()?.toString() ?: "it"
                "map(${(mapperMethodExpression as MethodReferenceExpressionMethod).methodExpression(
                    variableExpression, true
                )})"
            } else {
                "map(${mapperMethodExpression.methodExpression("", true)})"
            }
            """
            $expressionToMap.stream()
                .${mapExpression}${unwrapOptionalForCollection(mapperMethodExpression, isPreview)}
                ${generateCollectExpr(mutableContext, isPreview, (toFqn))}
            """.trimIndent()
        }

        // The declaration falls back to the Collection type when the target has no class fqn, and
        // expressionWithVariable ignores the source and returns just the variable.
        return VariableMappingExpressionResult(resultType = toFqn,
            variableName = varName,
            expression = expression,
            variableText = { expressionToMap, variableName, isPreview, afterExpression ->
                val variableType = PsiHelper.fqn(toFqn.toClassFqn() ?: type, isPreview)
                "$variableType<${PsiHelper.fqn(unwrappedType.canonicalText, isPreview)}> $variableName = " +
                        "${expression(expressionToMap, isPreview)};"
            },
            expressionWithVariable = { _, variable, _ -> variable })
    }
}
