/*
 * Maps a byte array to a ResponseEntity of Resource in controller files, using a declared
 * variable. One builder wraps the bytes in an InputStreamResource variable, and the other builds a
 * ResponseEntity.ok() chain that sets length, octet-stream content type and that variable as body.
 * The result also reports IOException.
 */
package com.telsaria.ampsbb.delegate.expression.java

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

class BytesToResponseEntityResourceMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // The wrapped type name comes from SpringClasses, and toFqn's canonical text must equal it
        // exactly, generic argument included.
        val targetType = SpringClasses.Response.wrapWithResponseEntity("org.springframework.core.io.Resource")
        return toFqn.canonicalText == targetType && PsiFileTypeUtil.isBytes(fromFqn)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {

        // The suggested name is resource, but both builders use whatever name they receive, and
        // the variable builder ignores its fourth flag. The source expression appears in both
        // pieces: for source data and variable resource the result is
        // ResponseEntity.ok().contentLength(data.length).contentType(APPLICATION_OCTET_STREAM).body(resource).
        return VariableMappingExpressionResultWithException(
            resultType = toFqn,
            variableName = "resource",
            variableText = { expression, variable, isPreview, _ ->
                val inputStreamResource = PsiHelper.fqn("org.springframework.core.io.InputStreamResource", isPreview)
                val byteArrayInputStream = PsiHelper.fqn("java.io.ByteArrayInputStream", isPreview)
                "$inputStreamResource $variable = new $inputStreamResource(new $byteArrayInputStream($expression));"
            },
            expressionWithVariable = { expression, variable, isPreview ->
                """${PsiHelper.fqn("org.springframework.http.ResponseEntity", isPreview)}.ok()
                .contentLength($expression.length)
                .contentType(${PsiHelper.fqn("org.springframework.http.MediaType.APPLICATION_OCTET_STREAM", isPreview)})
                .body($variable)""".trimIndent()
            },
            exceptionClass = "java.io.IOException"
        )

    }
}
