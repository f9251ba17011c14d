/*
 * Unwraps a Spring Data Slice, or any type assignable to it, into its content under the UNWRAP
 * scope. Acceptance compares raw class types. The generated inline expression calls getContent()
 * on the incoming value and is typed as a java.util.List.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.InlineMappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope

class UnwrapSliceMappingExpressionGenerator(
    val project: Project
) : MappingExpressionGenerator {

    override val scopes = listOf(ExpressionScope.UNWRAP)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        val slice =
            PsiType.getTypeByName("org.springframework.data.domain.Slice", project, GlobalSearchScope.allScope(project))
        // Resolving the canonical text to a class drops type arguments, so Slice<User> is checked
        // as the raw Slice. A class that cannot be resolved rejects the pair instead of failing.
        val rawReturnType = Fqn.ofFullName(fromFqn.canonicalText).toPsiClass(project)?.toPsiType() ?: return false
        return slice.isAssignableFrom(rawReturnType)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // The list element type is whatever unwrapType yields for the source type, inserted by its
        // canonical text and resolved across all project scopes.
        val newType = PsiType.getTypeByName(
            "java.util.List<${fromFqn.unwrapType(project).canonicalText}>",
            project,
            GlobalSearchScope.allScope(project)
        )
        return InlineMappingExpressionResult(newType) { expression, _ ->
            "$expression.getContent()"
        }
    }
}
