/*
 * Wraps a plain value into a Spring Data Example by emitting Example.of around the source
 * expression. It applies only in the UNBOX_EXAMPLE scope, and only when the target is Example of
 * exactly the source type.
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
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class ExampleFromMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.UNBOX_EXAMPLE)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        val unwrappedToType = toFqn.unwrapType(project)
        // Matches, for example, a source User against a target Example<User>: the raw target name
        // must be Example and the unwrapped target text must equal the source text.
        return Fqn.ofType(toFqn).externalFullName == "org.springframework.data.domain.Example" &&
                fromFqn.canonicalText == unwrappedToType.canonicalText
    }

    override fun generateExpression(mutableContext: MutableDelegateContext, mapperMethodExpression: ExpressionMethod, fromFqn: PsiType, toFqn: PsiType): MappingExpressionResult {
        val unwrappedToType = toFqn.unwrapType(project)
        // The result type is rebuilt from the unwrapped target so it keeps the type argument, e.g.
        // Example<User>.
        val resultType = "org.springframework.data.domain.Example<${unwrappedToType.canonicalText}>".toPsiType(project)
        return InlineMappingExpressionResult(resultType) { expression, isPreview ->
            "${PsiHelper.fqn("org.springframework.data.domain.Example", isPreview)}.of($expression)"
        }
    }
}
