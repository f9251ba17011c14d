/*
 * Turns a delegate method's return value into a Spring ResponseEntity expression for the
 * RESPONSE_ENTITY scope. generateExpression first picks the body type: Void for a void source, the
 * inner type for an Optional source, and the boxed type otherwise. It then picks how the call is
 * rendered: noContent().build(), ResponseEntity.of, or ResponseEntity.ok. Both steps test isVoid
 * and then isOptional in the same order, so the declared type and the rendered call always
 * describe the same case.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampjpb.util.isVoid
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
    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.RESPONSE_ENTITY)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // This is a prefix match on the canonical text, so both raw ResponseEntity and any
        // parameterized form such as ResponseEntity<String> are accepted; the source type is never
        // checked.
        return toFqn.canonicalText.startsWith("org.springframework.http.ResponseEntity")
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {

        // For example, a source of int is boxed to java.lang.Integer, while Optional<Foo> unwraps
        // to Foo.
        val result = when {
            fromFqn.isVoid() -> {
                "java.lang.Void"
            }
            PsiHelper.isOptional(fromFqn) -> {
                fromFqn.unwrapType(project).canonicalText
            }
            else -> {
                PsiTypesUtil.boxIfPossible(fromFqn.canonicalText)
            }
        }

        // The chosen type text is wrapped as a ResponseEntity type and resolved to a PsiType, such
        // as ResponseEntity<java.lang.Integer>.
        val newParamType = SpringClasses.Response.wrapWithResponseEntity(result).toPsiType(project)
        return when {
            fromFqn.isVoid() -> {
                // A void call yields no value, so this expression ignores its input and always
                // builds an empty 204 response.
                val expression = { _: String, isPreview: Boolean ->
                    "${PsiHelper.fqn("org.springframework.http.ResponseEntity", isPreview)}.noContent().build()"
                }
                // The statement lambda ends the incoming call with a semicolon so it runs on its
                // own line, and the value lambda returns the noContent build rather than a
                // variable, which is why the name is empty.
                VariableMappingExpressionResult(newParamType, "", expression, { expressionToMap, _, _, _ ->
                    "$expressionToMap;"
                }, { _, _, isPreview -> expression("", isPreview) })
            }
            PsiHelper.isOptional(fromFqn) -> {
                // ResponseEntity.of takes the Optional itself, answering 200 with the body when it
                // is present and 404 when it is empty.
                InlineMappingExpressionResult(newParamType, { expressionToMap, isPreview ->
                    "${PsiHelper.fqn(
                        "org.springframework.http.ResponseEntity",
                        isPreview
                    )}.of($expressionToMap)"
                })
            }
            else -> {
                // Any other value becomes the body of a 200 response.
                InlineMappingExpressionResult(
                    newParamType,
                    { expressionToMap, isPreview ->
                        "${PsiHelper.fqn("org.springframework.http.ResponseEntity", isPreview)}.ok($expressionToMap)"
                    }
                )
            }

        }
    }

}
