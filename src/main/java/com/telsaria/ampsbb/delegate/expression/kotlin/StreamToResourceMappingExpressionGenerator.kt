/*
 * Turns an InputStream-typed source into a Spring Resource in controller files by wrapping it in
 * an InputStreamResource constructor call. The result type stays the target Resource type, so no
 * intermediate variable is introduced.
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

class StreamToResourceMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(
        ExpressionScope.CONTROLLER_FILE
    )

    /**
     * Requires an exact match on the raw Resource name, plus an input-stream check on the source
     * type through PsiFileTypeUtil.
     */
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType) =
        toFqn.canonicalText == "org.springframework.core.io.Resource"
                && PsiFileTypeUtil.isInputStream(project, fromFqn)

    override fun generateExpression(mutableContext: MutableDelegateContext,
                                    mapperMethodExpression: ExpressionMethod,
                                    fromFqn: PsiType, toFqn: PsiType): MappingExpressionResult {

        // A Kotlin constructor call needs no new, so stream becomes InputStreamResource(stream),
        // with the class name written through PsiHelper.fqn for the preview flag.
        return InlineMappingExpressionResult(toFqn) {expression, isPreview ->
            val inputStreamResource = PsiHelper.fqn("org.springframework.core.io.InputStreamResource", isPreview)
            "$inputStreamResource($expression)"
        }
    }
}
