/*
 * Turns a file value in the CONTROLLER_FILE scope into a ResponseEntity that carries the file as a
 * Resource. The result is built around a variable: a declaration opens an InputStreamResource
 * named resource. The returned expression then builds an OK response with the file's length, an
 * octet-stream content type and that variable as body. java.io.IOException is reported as thrown
 * by the generated code.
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

class FileToResponseEntityResourceMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // The target must match, as text, what wrapWithResponseEntity gives for Resource, and the
        // source must pass PsiFileTypeUtil.isFile.
        val targetFqn = SpringClasses.Response.wrapWithResponseEntity("org.springframework.core.io.Resource")
        return toFqn.canonicalText == targetFqn && PsiFileTypeUtil.isFile(project, fromFqn)
    }

    override fun generateExpression(mutableContext: MutableDelegateContext, mapperMethodExpression: ExpressionMethod, fromFqn: PsiType, toFqn: PsiType): MappingExpressionResult {
        // The source expression appears twice, once to open the stream and once for length(), so
        // it is evaluated in both places.
        return VariableMappingExpressionResultWithException(
                toFqn, "resource",
                { expression, variable, isPreview, _ ->
                    val inputStreamResource = PsiHelper.fqn("org.springframework.core.io.InputStreamResource", isPreview)
                    // For expression file this declares InputStreamResource resource = new
                    // InputStreamResource(Files.newInputStream(file.toPath()));.
                    val newInputStream = PsiHelper.fqn("java.nio.file.Files.newInputStream", isPreview)

                    "$inputStreamResource $variable = new $inputStreamResource($newInputStream($expression.toPath()));"
                },
                { expression, variable, isPreview ->
                    """${PsiHelper.fqn("org.springframework.http.ResponseEntity", isPreview)}.ok()
                    .contentLength($expression.length())
                    .contentType(${PsiHelper.fqn("org.springframework.http.MediaType.APPLICATION_OCTET_STREAM", isPreview)})
                    .body($variable)""".trimIndent()
                },
                "java.io.IOException"
        )
    }
}
