/*
 * Produces Kotlin source that wraps a mapped value in a Spring ResponseEntity whenever the target
 * type is ResponseEntity. isAcceptable looks only at the target type, so any source type is
 * accepted. generateExpression first derives the body type argument from the source type and
 * builds the ResponseEntity<body> PsiType from it. It then picks one of three result shapes: a
 * fixed noContent response for void or Unit, ResponseEntity.of for Optional sources, and
 * ResponseEntity.ok otherwise. Each generated call names ResponseEntity through PsiHelper.fqn, so
 * the preview flag decides how that class name is written.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampjpb.util.isVoid
import com.telsaria.ampjpb.util.isVoidOrUnit
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.InlineMappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResult
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType
import com.intellij.psi.util.PsiTypesUtil

class ResponseEntityExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(
        ExpressionScope.RESPONSE_ENTITY
    )

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // A prefix test, so parameterized targets such as ResponseEntity<Foo> match as well as the
        // raw type.
        return toFqn.canonicalText.startsWith("org.springframework.http.ResponseEntity")
    }

    override fun generateExpression(mutableContext: MutableDelegateContext,
                                    mapperMethodExpression: ExpressionMethod,
                                    fromFqn: PsiType, toFqn: PsiType): MappingExpressionResult {
        // Body type argument: void gives java.lang.Void, Optional<Foo> gives Foo, and a primitive
        // is boxed, so int gives java.lang.Integer while a class type such as Foo stays Foo.
        val boxedFqn = when {
            fromFqn.isVoid() -> "java.lang.Void"
            PsiHelper.isOptional(fromFqn) -> fromFqn.unwrapType(project).canonicalText
            else -> PsiTypesUtil.boxIfPossible(fromFqn.canonicalText)
        }
        val newParamType = SpringClasses.Response.wrapWithResponseEntity(boxedFqn).toPsiType(project)

        // Void or Unit is tested first, then Optional; any remaining type gets
        // ResponseEntity.ok(expression), a 200 response with the value as its body.
        return when {
            // With no body to return, the mapped input is dropped: the declaration lambda passes
            // its first argument through, and the value lambda ignores its inputs and always
            // yields noContent().build() under an empty variable name.
            fromFqn.isVoidOrUnit() -> {
                val expression = { _: String, isPreview: Boolean -> "${PsiHelper.fqn("org.springframework.http.ResponseEntity", isPreview)}.noContent().build()" }
                VariableMappingExpressionResult(newParamType, "", expression,
                    { it, _, _, _ -> it },
                    { _, _, isPreview -> expression("", isPreview) }
                )
            }
            // For an Optional source, Spring's ResponseEntity.of answers 200 with the value when
            // present and 404 when empty.
            PsiHelper.isOptional(fromFqn) ->
                InlineMappingExpressionResult(newParamType) {
                    expression, isPreview -> "${PsiHelper.fqn("org.springframework.http.ResponseEntity", isPreview)}.of($expression)"
                }
            else ->
                InlineMappingExpressionResult(newParamType) { expression, isPreview ->
                    "${PsiHelper.fqn("org.springframework.http.ResponseEntity", isPreview)}.ok($expression)"
                }
        }
    }
}
