/*
 * Accepts a mapping when both source and target types are reactive wrappers, and keeps the code
 * generation inherited from SelfMappingExpressionGenerator.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampjpb.util.isReactiveWrapper
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class ReactiveVariableMappingExpressionGenerator(project: Project) : SelfMappingExpressionGenerator(project) {
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean =
        fromFqn.isReactiveWrapper() && toFqn.isReactiveWrapper()
}
