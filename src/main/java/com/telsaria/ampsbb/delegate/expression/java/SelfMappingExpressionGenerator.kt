/*
 * Forms the base for TYPE_MAPPING generators that map the contents of a wrapper such as Optional
 * by calling .map(...) on the source with the mapper method. generateExpression reads the target's
 * wrapper name and its unwrapped inner type. It then returns a variable result whose statement
 * declares wrapper<inner> name = source.map(...), and whose value is that variable. Subclasses
 * supply isAcceptable and can change the wrapper name and the variable name through the two open
 * members.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampjpb.util.fqnWithoutGenerics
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
import com.intellij.util.asSafely

abstract class SelfMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {
    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.TYPE_MAPPING)

    /**
     * By default this is the target's name without type arguments, for example java.util.Optional
     * for Optional<Foo>; the declaration re-adds the unwrapped argument.
     */
    protected open fun getTargetWrapperType(toFqn: PsiType) = toFqn.fqnWithoutGenerics()
    /**
     * This delegates to the method's own variableName with the target type; an override changes
     * only the declared variable's name.
     */
    protected open fun ExpressionMethod.getVariableName(toFqn: PsiType): String {
        return variableName(project, toFqn)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // For a target of Optional<Foo>, unwrappedType is Foo, so the declaration reads
        // Optional<Foo> name = ....
        val unwrappedType = toFqn.unwrapType(project)
        val targetWrapperFqn = getTargetWrapperType(toFqn)
        val resultFqn = unwrappedType.canonicalText
        // The built text is always the source expression followed by .map(...) containing the
        // mapper method's expression.
        val expression = { expressionToMap: String, isPreview: Boolean ->
            // Only method references with additional parameters need an explicit lambda variable
            if (mapperMethodExpression.asSafely<MethodReferenceExpressionMethod>()?.additionalParams?.isNotEmpty() == true) {
                // The lambda parameter is named after the first character of the source
                // expression, so orders yields o; it falls back to it only when the expression is
                // empty.
                val variableExpression = expressionToMap.firstOrNull()?.toString() ?: "it"
                "$expressionToMap.map(" + (mapperMethodExpression as MethodReferenceExpressionMethod).methodExpression(variableExpression, true) + ")"
            } else {
                "$expressionToMap.map(" + mapperMethodExpression.methodExpression("", true) + ")"
            }
        }


        // The final lambda returns the declared variable, so later code refers to that name
        // instead of repeating the map call.
        return VariableMappingExpressionResult(
            toFqn,
            mapperMethodExpression.getVariableName(toFqn),
            { expressionToMap, isPreview -> expression(expressionToMap, isPreview) },
            { expressionToMap, variableName, isPreview, _ ->
                """
                    ${PsiHelper.fqn(targetWrapperFqn,isPreview)}<${ PsiHelper.fqn(resultFqn,isPreview)}> ${variableName} = ${expression(expressionToMap, isPreview)};
                    """.trimIndent()
            },
            { _, variable, _ ->
                variable
            })
    }
}
