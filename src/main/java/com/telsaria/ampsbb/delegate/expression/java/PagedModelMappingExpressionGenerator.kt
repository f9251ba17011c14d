/*
 * Maps a Spring Data Page to a PagedModel in Java. The page is wrapped in the PagedModel
 * constructor and the result is inline, with no variable declared.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.InlineMappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class PagedModelMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {
    /**
     * Offered only for type mappings.
     */
    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.TYPE_MAPPING)

    /**
     * Only the raw class names are compared, so the element types are not checked. For example,
     * Page<User> to PagedModel<UserDto> is accepted.
     */
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        return fromFqn.fqnWithoutGenerics() == "org.springframework.data.domain.Page" &&
                toFqn.fqnWithoutGenerics() == "org.springframework.data.web.PagedModel"
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // The diamond leaves the type arguments to Java inference. The class name goes through
        // PsiHelper.fqn with the preview flag, so the source "page" gives new <PagedModel
        // name><>(page).
        return InlineMappingExpressionResult(
            toFqn
        ) { expressionToMap: String, isPreview: Boolean ->
            "new ${PsiHelper.fqn("org.springframework.data.web.PagedModel", isPreview)}<>($expressionToMap)"
        }
    }
}
