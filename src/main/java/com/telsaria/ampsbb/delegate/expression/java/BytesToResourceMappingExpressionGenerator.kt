/*
 * Maps a byte-array value to a Spring Resource in controller files by wrapping it inline, with no
 * separate variable. isAcceptable checks the pair of types, and generateExpression returns an
 * inline result whose builder is later called with the source expression and the preview flag.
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

class BytesToResourceMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // The target must match the canonical text exactly, so a subtype of Resource or a wrapper
        // around it is not accepted here.
        return toFqn.canonicalText == "org.springframework.core.io.Resource" && PsiFileTypeUtil.isBytes(fromFqn)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {

        // The context and mapperMethodExpression are unused; for source data the text is new
        // InputStreamResource(new ByteArrayInputStream(data)), with both class names rendered by
        // PsiHelper.fqn for the preview flag.
        return InlineMappingExpressionResult(toFqn) { expression, isPreview ->
            val inputStreamResource = PsiHelper.fqn("org.springframework.core.io.InputStreamResource", isPreview)
            val byteArrayInputStream = PsiHelper.fqn("java.io.ByteArrayInputStream", isPreview)
            "new $inputStreamResource(new $byteArrayInputStream($expression))"
        }


    }
}
