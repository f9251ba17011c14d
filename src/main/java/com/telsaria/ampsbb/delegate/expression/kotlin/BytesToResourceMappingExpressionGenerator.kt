/*
 * Builds inline Kotlin source that wraps a byte-like value in a Spring InputStreamResource over a
 * ByteArrayInputStream, and is offered only in controller-file scope. isAcceptable gates on the
 * target and source types, and generateExpression returns a lambda that renders the text later for
 * each source expression and preview flag.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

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


    /**
     * The target is compared by canonical text, so only the Resource interface itself qualifies
     * and a subtype such as InputStreamResource does not.
     */
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType) =
        toFqn.canonicalText == "org.springframework.core.io.Resource"
                && PsiFileTypeUtil.isBytes(fromFqn)

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult =
        InlineMappingExpressionResult(toFqn) { expression, isPreview ->
            val inputStreamResource = PsiHelper.fqn("org.springframework.core.io.InputStreamResource", isPreview)
            // For a source expression e, the result reads
            // InputStreamResource(ByteArrayInputStream(x)), with both class names passed through
            // PsiHelper.fqn. Here x is whatever toByteArray returns for the source type and e.
            val byteArrayInputStream = PsiHelper.fqn("java.io.ByteArrayInputStream", isPreview)
            "$inputStreamResource($byteArrayInputStream(${toByteArray(fromFqn, expression)}))"
        }
}
