/*
 * Narrows the inherited SelfMappingExpressionGenerator to sources whose canonical text is exactly
 * kotlin.Any or java.lang.Object and targets that are Spring Data's Window, ignoring generics.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class WindowSelfMappingExpressionGenerator(project: Project) : SelfMappingExpressionGenerator(project) {

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType) =
        (fromFqn.canonicalText == "kotlin.Any" || fromFqn.canonicalText == "java.lang.Object")
                && toFqn.fqnWithoutGenerics() == "org.springframework.data.domain.Window"
}
