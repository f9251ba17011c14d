/*
 * Generates a Kotlin variable declaration that converts one reactive wrapper into another by
 * appending a map call with the mapper method to the source expression. isAcceptable needs both
 * sides to be reactive wrappers. generateExpression derives the element type and the wrapper class
 * name from the target type and builds the map call once. It returns a
 * VariableMappingExpressionResult whose declaration lambda writes a typed val or var and whose
 * value lambda yields just the variable name. Subclasses can change the wrapper class and the
 * variable name through the two open hooks.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.isReactiveWrapper
import com.telsaria.ampjpb.util.toPsiType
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
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType

abstract class SelfMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(
        ExpressionScope.TYPE_MAPPING
    )

    /**
     * By default the target's own wrapper is kept with its generics stripped, so a target of
     * Mono<Dto> gives the Mono name.
     */
    protected open fun getTargetWrapperType(toFqn: PsiType): String {
        return toFqn.fqnWithoutGenerics()
    }

    protected open fun ExpressionMethod.getVariableName(toFqn: PsiType)
            = variableName(project, toFqn)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        return fromFqn.isReactiveWrapper() && toFqn.isReactiveWrapper()
    }

    override fun generateExpression(mutableContext: MutableDelegateContext,
                                    mapperMethodExpression: ExpressionMethod,
                                    fromFqn: PsiType, toFqn: PsiType): MappingExpressionResult {
        // Element type: the single type argument when the target is a class type with exactly one,
        // otherwise whatever unwrapType returns; for Mono<Dto> this is Dto.
        val unwrappedType = (toFqn as? PsiClassType)
            ?.takeIf { it.parameters.size == 1 }?.parameters?.first()
                ?: toFqn.unwrapType(project)
        val targetWrapperFqn = getTargetWrapperType(toFqn)

        val varName = mapperMethodExpression.getVariableName(toFqn)
        // A method reference goes inside parentheses, as map(ref); any other mapper text goes in a
        // trailing lambda, as map { ... }.
        val mappingExpression = if (mapperMethodExpression.isMethodReference) {
            "map(${mapperMethodExpression.methodExpression("", true)})"
        } else {
            "map { ${mapperMethodExpression.methodExpression("", true)} }"
        }
        // The preview flag is not used here; the source expression simply gets the prebuilt call
        // appended, so src becomes src.map(...).
        val expression = { expressionToMap: String, isPreview: Boolean ->
            "$expressionToMap.$mappingExpression"
        }
        val isNullableWrappedType = mapperMethodExpression.isNullable
        // Declared type text, e.g. Mono<Dto>, or Mono<Dto?> when the mapper is nullable, with each
        // name rendered through PsiHelper.fqn for the given preview flag.
        val buildResultType: (isPreview: Boolean) -> String = { isPreview ->
            "${PsiHelper.fqn(targetWrapperFqn, isPreview)}<${PsiHelper.fqn(unwrappedType.canonicalText, isPreview)}${(if (isNullableWrappedType) "?>" else ">")}"
        }

        // The PsiType is always built from the non-preview text. trimIndent drops the raw string's
        // indentation and its leading and trailing blank lines, so the declaration comes out as
        // one line such as val name: Mono<Dto> = src.map(...).
        return VariableMappingExpressionResult(buildResultType(false).toPsiType(project),
            varName, expression,
            { expressionToMap, variableName, isPreview, isMutable ->
                """
                    ${if (isMutable) "var" else "val"} $variableName: ${buildResultType(isPreview)} = ${expression(expressionToMap, isPreview)}
                """.trimIndent()
            },
            { _, variableName, _ -> variableName }
        )
    }
}
