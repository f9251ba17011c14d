/*
 * Converts a file value in the CONTROLLER_FILE scope into a Spring Resource by opening an
 * InputStreamResource over the file's path. The generated code can throw java.io.IOException,
 * which is reported with the result.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.InlineMappingExpressionResultWithException
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.intention.exposemethod.PsiFileTypeUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class FileToResourceMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)

    /**
     * The target must be exactly org.springframework.core.io.Resource; the source check is left to
     * PsiFileTypeUtil.isFile.
     */
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean = toFqn.canonicalText == "org.springframework.core.io.Resource" && PsiFileTypeUtil.isFile(project, fromFqn)

    override fun generateExpression(mutableContext: MutableDelegateContext, mapperMethodExpression: ExpressionMethod, fromFqn: PsiType, toFqn: PsiType): MappingExpressionResult {
        // For an expression file this yields new
        // InputStreamResource(Files.newInputStream(file.toPath())), with both names passed through
        // PsiHelper.fqn along with isPreview.
        return InlineMappingExpressionResultWithException(toFqn, { expression, isPreview ->
            val inputStreamResource = PsiHelper.fqn("org.springframework.core.io.InputStreamResource", isPreview)
            val newInputStream = PsiHelper.fqn("java.nio.file.Files.newInputStream", isPreview)

            "new $inputStreamResource($newInputStream($expression.toPath()))"
        }, "java.io.IOException")
    }
}
