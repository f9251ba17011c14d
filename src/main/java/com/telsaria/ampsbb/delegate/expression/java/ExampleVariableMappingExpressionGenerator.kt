/*
 * Maps one Spring Data Example to another by taking the probe out of the source, passing it
 * through the supplied mapper expression and wrapping the outcome again with Example.of. The
 * result is a local variable: a declaration statement holds the conversion, and the final
 * expression is only the variable name.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResult
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class ExampleVariableMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.TYPE_MAPPING, ExpressionScope.MAP_COLLECTION_TO_COLLECTION)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // Both sides must be Example; their type arguments are not compared here, since the mapper
        // expression converts the probe.
        return Fqn.ofType(fromFqn).externalFullName == "org.springframework.data.domain.Example" &&
                Fqn.ofType(toFqn).externalFullName == "org.springframework.data.domain.Example"
    }

    override fun generateExpression(mutableContext: MutableDelegateContext, mapperMethodExpression: ExpressionMethod, fromFqn: PsiType, toFqn: PsiType): MappingExpressionResult {
        val unwrappedToType = toFqn.unwrapType(project)

        // Used both as the result's expression and inside the declaration below; trimIndent drops
        // the blank first and last lines of the raw string.
        val expression = { expressionToMap: String, isPreview: Boolean ->
            """
            ${PsiHelper.fqn("org.springframework.data.domain.Example", isPreview)}.of(${mapperMethodExpression.methodExpression("$expressionToMap.getProbe()", false)})
            """.trimIndent()
        }
        // If variableName yields userDto, the variable is named userDtoExample.
        val varName = "${mapperMethodExpression.variableName(project, toFqn)}Example"
        return VariableMappingExpressionResult(
                toFqn, varName, expression,
                { expressionToMap, variableName, isPreview, _ ->
                    "${PsiHelper.fqn("org.springframework.data.domain.Example", isPreview)}<${PsiHelper.fqn(unwrappedToType.canonicalText, isPreview)}> $variableName = ${expression(expressionToMap, isPreview)};"
                },
                { _, variable, _ ->
                    variable
                }
        )
    }
}
