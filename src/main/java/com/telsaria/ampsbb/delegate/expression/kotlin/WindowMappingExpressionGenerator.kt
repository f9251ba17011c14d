/*
 * Maps a Pageable to a Spring Data Window in the TYPE_MAPPING scope without declaring any
 * variable. Empty name and empty first and second builders are passed, so only the third builder
 * produces text. That text is a lambda that configures a fluent query from the Pageable. The
 * result type is the source Pageable itself.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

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

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.TYPE_MAPPING)

    /**
     * The source must be exactly Pageable, while the target is compared without generics, so a
     * Window of any element type matches.
     */
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType) =
        fromFqn.canonicalText == "org.springframework.data.domain.Pageable"
        && toFqn.fqnWithoutGenerics() == "org.springframework.data.domain.Window"

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult = VariableMappingExpressionResult(  fromFqn, "", { _, _ -> "" },
         { _, _, _, _ -> "" }
        , { expression, _, _ ->
            """{ fluentQuery -> fluentQuery
                            |.sortBy($expression.getSort())
                            |.limit($expression.getPageSize())
                            |.scroll($expression.toScrollPosition()) }""".trimMargin()}
        )
}
