/*
 * Turns an InputStream expression into a ResponseEntity of a Spring Resource, only in controller
 * files. isAcceptable checks the exact canonical text of the target and asks PsiFileTypeUtil
 * whether the source is an input stream. generateExpression hands
 * VariableMappingExpressionResultWithException two text builders plus an exception name. The first
 * builder declares a variable, based on the name "resource", that wraps the stream in
 * InputStreamResource. The second builder emits ResponseEntity.ok() with the octet-stream content
 * type and that variable as the body.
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

class StreamToResponseEntityResourceMappingExpressionGenerator(
    val project: Project
) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)

    /**
     * The target is compared as text to the wrapped form, so a ResponseEntity over any other type
     * parameter is rejected, including a subtype of Resource.
     */
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType) =
        toFqn.canonicalText == SpringClasses.Response.wrapWithResponseEntity("org.springframework.core.io.Resource")
                && PsiFileTypeUtil.isInputStream(project, fromFqn)

    /**
     * "java.io.IOException" is passed with the two builders as the exception name the variable
     * result carries.
     */
    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult = VariableMappingExpressionResultWithException(
        toFqn, "resource", { expression, variableName, preview, mutable ->
            val inputStreamResource = PsiHelper.fqn("org.springframework.core.io.InputStreamResource", preview)
            "${varVal(mutable)} ${variableName}: ${inputStreamResource} = ${inputStreamResource}(${expression})"
        }, { _, variableName, preview ->
            """${PsiHelper.fqn("org.springframework.http.ResponseEntity", preview)}.ok()               
                .contentType(${PsiHelper.fqn("org.springframework.http.MediaType.APPLICATION_OCTET_STREAM", preview)})
                .body(${variableName})""".trimIndent()
        }, "java.io.IOException"
    )
}
