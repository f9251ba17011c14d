/*
 * Turns an input stream into a ResponseEntity<Resource> answer with the octet-stream content type,
 * for the CONTROLLER_FILE scope. The result first declares an InputStreamResource variable named
 * resource from the source expression. It then returns
 * ResponseEntity.ok().contentType(APPLICATION_OCTET_STREAM).body(resource). java.io.IOException is
 * handed to the result type along with these parts.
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

class StreamToResponseEntityResourceMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {
    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // The target text comes from the same wrapping helper used elsewhere, and it is compared
        // by exact string equality, so a ResponseEntity with any other body type is rejected.
        val targetType = SpringClasses.Response.wrapWithResponseEntity("org.springframework.core.io.Resource")
        return toFqn.canonicalText == targetType && PsiFileTypeUtil.isInputStream(project, fromFqn)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // "resource" is the name given to the declared InputStreamResource, and the statement
        // lambda receives it as variableName.
        return VariableMappingExpressionResultWithException(
            toFqn,
            "resource",
            { expressionToMap, variableName, isPreview, _ ->
                val inputStreamResource = PsiHelper.fqn("org.springframework.core.io.InputStreamResource", isPreview)
                "$inputStreamResource $variableName = new $inputStreamResource($expressionToMap);"
            },
            { _, variableName, isPreview ->
                """${PsiHelper.fqn("org.springframework.http.ResponseEntity", isPreview)}.ok()               
                .contentType(${PsiHelper.fqn("org.springframework.http.MediaType.APPLICATION_OCTET_STREAM", isPreview)})
                .body($variableName)""".trimIndent()
            },
            "java.io.IOException",
        )
    }
}
