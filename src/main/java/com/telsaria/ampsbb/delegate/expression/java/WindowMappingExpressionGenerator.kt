/*
 * Maps a Spring Data Pageable onto a Window target by emitting a fluent-query lambda that reuses
 * the pageable's sort, page size and scroll position. Only an exact Pageable source qualifies,
 * while the Window target is compared without generics, so Window<User> matches. The result is a
 * variable mapping whose type stays the Pageable source type.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResult
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class WindowMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes = listOf(ExpressionScope.TYPE_MAPPING)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        return fromFqn.canonicalText == "org.springframework.data.domain.Pageable" &&
                toFqn.fqnWithoutGenerics() == "org.springframework.data.domain.Window"
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // The string argument is empty and both leading lambdas return empty text; only the last
        // lambda emits code. For expression p, trimMargin yields lines starting with
        // .sortBy(p.getSort()), .limit(p.getPageSize()) and .scroll(p.toScrollPosition()).
        return VariableMappingExpressionResult(fromFqn, "",
            { _, _ -> "" },
            { _, _, _, _ -> "" },
            { expression, _, _ ->
                // the pageable is turned into a fluent query that scrolls from its position
                """fluentQuery -> fluentQuery
                    |.sortBy($expression.getSort())
                    |.limit($expression.getPageSize())
                    |.scroll($expression.toScrollPosition())""".trimMargin()
            })
    }
}
