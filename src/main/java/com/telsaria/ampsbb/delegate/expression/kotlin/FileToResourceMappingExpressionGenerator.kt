/*
 * Generates a Kotlin expression that opens a file-typed controller source as a Spring Resource,
 * used only in the controller-file scope. isAcceptable gates it, and generateExpression returns an
 * inline result that also names the checked exception the generated code can raise.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.InlineMappingExpressionResultWithException
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.helper.PsiHelper.fqn
import com.telsaria.ampsbb.intention.exposemethod.PsiFileTypeUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class FileToResourceMappingExpressionGenerator(
    val project: Project
) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // The target must be exactly the Resource type text, while the source only has to count as
        // a file for PsiFileTypeUtil.
        return toFqn.canonicalText == "org.springframework.core.io.Resource" && PsiFileTypeUtil.isFile(project, fromFqn)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // For a source named file, the text is
        // InputStreamResource(Files.newInputStream(file.toPath())), so the source must offer
        // toPath(), and IOException is declared because Files.newInputStream throws it.
        return InlineMappingExpressionResultWithException(
            toFqn,
            { sourceExpression, isPreview ->
                """${"org.springframework.core.io.InputStreamResource".fqn(isPreview)}(${"java.nio.file.Files".fqn(isPreview)}.newInputStream(${sourceExpression}.toPath()))"""
            }, "java.io.IOException"
        )
    }

}
