/*
 * Narrows the inherited self-mapping check to a java.lang.Object source and a Window target.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class WindowSelfMappingExpressionGenerator(project: Project) : SelfMappingExpressionGenerator(project) {

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // Object must match exactly, while Window ignores type arguments.
        return fromFqn.canonicalText == "java.lang.Object" && toFqn.fqnWithoutGenerics() == "org.springframework.data.domain.Window"
    }
}
