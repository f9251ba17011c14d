/*
 * Unwraps a Spring Data Slice, or any type assignable to Slice, into its content list in the
 * UNWRAP scope. isAcceptable resolves the source's class from its canonical text and checks
 * assignability against Slice. generateExpression types the result as java.util.List of the
 * unwrapped type and reads the content property.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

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

class UnwrapSliceMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.UNWRAP)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        val sliceTypeFqn = "org.springframework.data.domain.Slice"
        val sliceType = PsiType.getTypeByName(sliceTypeFqn,
            project, GlobalSearchScope.allScope(project)
        )
        // If the source's class cannot be resolved in the project, or has no PSI type, the source
        // is not accepted instead of causing a failure.
        val psiClass = Fqn.ofFullName(fromFqn.canonicalText).toPsiClass(project)
            ?: return false
        val rawReturnType = psiClass.toPsiType()
            ?: return false

        // Assignability means Slice itself and subtypes such as Page both pass.
        return sliceType.isAssignableFrom(rawReturnType)
    }

    /**
     * The list type is assembled as text and parsed back with getTypeByName in the all-project
     * scope. "$expression.content" is Kotlin's property form of getContent().
     */
    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult = InlineMappingExpressionResult(
        PsiType.getTypeByName(
            "java.util.List<${fromFqn.unwrapType(project).canonicalText}>",
        project, GlobalSearchScope.allScope(project))
    ) { expression, _ -> "$expression.content" }
}
