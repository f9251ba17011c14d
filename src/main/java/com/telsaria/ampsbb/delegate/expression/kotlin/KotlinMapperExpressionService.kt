/*
 * Turns a source and target PSI type into a Kotlin mapping expression: it picks the first
 * registered Kotlin generator that accepts the pair for the given scope and hands generation to
 * it. When no generator accepts the pair, the result is null.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MapperExpressionService
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class KotlinMapperExpressionService(val project: Project) : MapperExpressionService {

    override fun generateMappingExpression(
        mutableContext: MutableDelegateContext,
        fromFqn: PsiType,
        toFqn: PsiType,
        scope: ExpressionScope,
        mapperMethodExpression: ExpressionMethod
    ): MappingExpressionResult? {
        // Both types pass through resolveType before lookup and generation, while generator below
        // passes them through unchanged.
        val resolvedFromFqn = resolveType(project, fromFqn)
        val resolvedToFqn = resolveType(project, toFqn)
        return KotlinMappingExpressionGenerator.generator(project, resolvedFromFqn, resolvedToFqn, scope)
            ?.generateExpression(
                mutableContext, mapperMethodExpression, resolvedFromFqn, resolvedToFqn
            )
    }

    /**
     * Returns only the selected generator, or null, without generating an expression.
     */
    override fun generator(fromFqn: PsiType, toFqn: PsiType, scope: ExpressionScope): MappingExpressionGenerator? {
        return KotlinMappingExpressionGenerator.generator(project, fromFqn, toFqn, scope)
    }
}
