/*
 * Generates Kotlin code that turns one Spring Data Example into another. It passes the source
 * Example's probe through the mapper method and wraps the result with Example.of. The generator is
 * offered in the type-mapping and collection-to-collection scopes and is used only after
 * isAcceptable passes. It returns a variable result whose expression lambda is reused inside the
 * declaration lambda.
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
import com.telsaria.ampsbb.delegate.helper.PsiHelper.fqn
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class ExampleVariableMappingExpressionGenerator(
    val project: Project
) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> =
        listOf(ExpressionScope.TYPE_MAPPING, ExpressionScope.MAP_COLLECTION_TO_COLLECTION)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // This is a substring match on the canonical text, so generic arguments such as
        // Example<User> still pass, and both sides must mention the Example class.
        return fromFqn.canonicalText.contains("org.springframework.data.domain.Example") &&
                toFqn.canonicalText.contains("org.springframework.data.domain.Example")
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // The type argument of the declared variable comes from the unwrapped target type, not
        // from the target's own text.
        val unwrappedType = toFqn.unwrapType(project)
        // The suffix keeps the name apart from the plain mapped value, so a base name user becomes
        // userExample.
        val varName = mapperMethodExpression.variableName(project, toFqn) + "Example"
        // For a source named filter, this yields Example.of around the mapper call applied to
        // filter.probe, and the mapper call is always requested in its non-preview form.
        val expression: (String, Boolean) -> String = { expressionToMap, isPreview ->
            """
            ${"org.springframework.data.domain.Example".fqn(isPreview)}.of(${mapperMethodExpression.methodExpression(
                "$expressionToMap.probe", false
            )})
        """.trimIndent()
        }
        // The declaration lambda builds text like val userExample: Example<User> =
        // Example.of(...), using var when the result is mutable, and the last lambda returns just
        // the variable name as the final expression.
        return VariableMappingExpressionResult(
            toFqn,
            varName,
            expression,
            { expressionToMap, variableName, isPreview, isMutable ->
                """
            ${varVal(isMutable)} $variableName: ${
                    "org.springframework.data.domain.Example".fqn(isPreview
                    )
                }<${unwrappedType.canonicalText.fqn(isPreview)}> = ${expression(
                    expressionToMap, isPreview
                )}
        """.trimIndent()
            },
            { _, variable, _ -> variable }
        )
    }


}
