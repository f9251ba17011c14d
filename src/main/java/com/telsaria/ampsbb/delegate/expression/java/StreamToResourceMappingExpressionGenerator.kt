/*
 * Converts an input stream value into a Spring Resource in the CONTROLLER_FILE scope by wrapping
 * it in a new InputStreamResource. isAcceptable needs the target to be exactly
 * org.springframework.core.io.Resource and the source to be recognized as an input stream by
 * PsiFileTypeUtil. The result is inline, so no temporary variable is declared.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.InlineMappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.intention.exposemethod.PsiFileTypeUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class StreamToResourceMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {
    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // Because this compares the exact string, a target that is a Resource subtype, such as
        // InputStreamResource itself, does not match.
        return toFqn.canonicalText == "org.springframework.core.io.Resource" && PsiFileTypeUtil.isInputStream(project, fromFqn)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // The constructor call wraps the expression in place; for example, service.download()
        // becomes new InputStreamResource(service.download()).
        return InlineMappingExpressionResult(toFqn) { expressionToMap, isPreview ->
            "new ${PsiHelper.fqn("org.springframework.core.io.InputStreamResource", isPreview)}($expressionToMap)"
        }
    }
}
