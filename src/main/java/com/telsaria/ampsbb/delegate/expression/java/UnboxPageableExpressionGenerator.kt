/*
 * Supplies an inline mapping that turns a value into a Spring Data Pageable by passing the mapper
 * method's expression to PageRequest.of. The generator is listed only under the
 * UNBOX_PAGEABLE_ENTITY scope. Its inline result pairs the new Pageable type with a lambda that
 * builds the Java source text.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.InlineMappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class UnboxPageableExpressionGenerator(
    val project: Project
) : MappingExpressionGenerator {
    override val scopes = listOf(ExpressionScope.UNBOX_PAGEABLE_ENTITY)

    /**
     * Accepts every type pair, so only the scope decides when this generator runs.
     */
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType) = true

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        val newType = "org.springframework.data.domain.Pageable".toPsiType(project)
        return InlineMappingExpressionResult(newType) { expression, isPreview ->
            val pageRequest = PsiHelper.fqn("org.springframework.data.domain.PageRequest", isPreview)
            "$pageRequest.of(${mapperMethodExpression.methodExpression(expression, false)})"
        }
    }
}
