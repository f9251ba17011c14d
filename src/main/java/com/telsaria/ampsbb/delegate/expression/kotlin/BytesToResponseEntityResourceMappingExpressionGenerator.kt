/*
 * Generates Kotlin source that turns a byte value into a ResponseEntity of Resource, offered only
 * in controller files. When isAcceptable matches, generateExpression returns a result holding two
 * code builders and the IOException type name. The first builder declares a variable named
 * "resource". The second builds the response from that variable, so the declaration has to be
 * emitted before the response code.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResultWithException
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.intention.exposemethod.PsiFileTypeUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

/**
 * Produces a ResponseEntity of Resource from bytes in two steps: first a "resource" variable, then
 * the response built from it.
 */
class BytesToResponseEntityResourceMappingExpressionGenerator(val project: Project) :
    MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)


    /**
     * The target check is an exact string match on canonicalText against whatever
     * wrapWithResponseEntity builds around Resource. The source check is left to
     * PsiFileTypeUtil.isBytes.
     */
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType) =
        toFqn.canonicalText == SpringClasses.Response.wrapWithResponseEntity("org.springframework.core.io.Resource")
                && PsiFileTypeUtil.isBytes(fromFqn)

    /**
     * The response builder sets contentLength from `$expression.size` and passes the declared
     * variable as the body. It sets the content type to APPLICATION_OCTET_STREAM, the generic
     * binary type.
     */
    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult = VariableMappingExpressionResultWithException(
        toFqn,
        "resource",
        { expression, variable, isPreview, isMutable ->
            val inputStreamResource = PsiHelper.fqn("org.springframework.core.io.InputStreamResource", isPreview)
            // The declaration ends with a trailing space; keep it, since the declared type is
            // InputStreamResource even when varVal yields var.
            val byteArrayInputStream = PsiHelper.fqn("java.io.ByteArrayInputStream", isPreview)
            "${varVal(isMutable)} $variable: $inputStreamResource = " +
                    "$inputStreamResource($byteArrayInputStream(${toByteArray(fromFqn, expression)})) "
        },
        { expression, variable, isPreview ->
            """${PsiHelper.fqn("org.springframework.http.ResponseEntity", isPreview)}.ok()
                .contentLength($expression.size.toLong())
                .contentType(${PsiHelper.fqn("org.springframework.http.MediaType.APPLICATION_OCTET_STREAM", isPreview)})
                .body($variable)""".trimIndent()
            // don't change string indentation
        },
        "java.io.IOException"
    )
}
