/*
 * Generates Kotlin code that returns a file from a controller as a ResponseEntity carrying a
 * Resource. Generation is split into a declaration that opens the file into an InputStreamResource
 * variable and an expression that builds the ResponseEntity around that variable. The declaration
 * must therefore be emitted before the expression that reads the variable. Both steps come back in
 * one result together with IOException.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResultWithException
import com.telsaria.ampsbb.delegate.helper.PsiHelper.fqn
import com.telsaria.ampsbb.intention.exposemethod.PsiFileTypeUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class FileToResponseEntityResourceMappingExpressionGenerator(
    val project: Project
) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // The target text must match exactly the ResponseEntity-wrapped Resource name built by
        // SpringClasses, and the source must count as a file.
        val wrapped = SpringClasses.Response.wrapWithResponseEntity("org.springframework.core.io.Resource")
        return toFqn.canonicalText == wrapped && PsiFileTypeUtil.isFile(project, fromFqn)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // With source file and variable resource, this yields val resource: InputStreamResource =
        // InputStreamResource(Files.newInputStream(file.toPath())), then
        // ResponseEntity.ok().contentLength(file.length()).contentType(MediaType.APPLICATION_OCTET_STREAM).body(resource),
        // so the source expression appears in both steps.
        return VariableMappingExpressionResultWithException(
            toFqn,
            "resource",
            { sourceExpression, variable, isPreview, isMutable ->
                val inputStreamResource = "org.springframework.core.io.InputStreamResource".fqn(isPreview)
                // Here the fqn helper is given a method path rather than a class name.
                val newInputStream = "java.nio.file.Files.newInputStream".fqn(isPreview)
                "${varVal(isMutable)} $variable: $inputStreamResource = $inputStreamResource($newInputStream(${sourceExpression}.toPath())) "
            },
            { sourceExpression, variable, isPreview ->
                """${"org.springframework.http.ResponseEntity".fqn(isPreview)}.ok()
                    .contentLength(${sourceExpression}.length())
                    .contentType(${"org.springframework.http.MediaType.APPLICATION_OCTET_STREAM".fqn(isPreview)})
                    .body(${variable})""".trimIndent()
            },
            "java.io.IOException"
        )
    }

}
