/*
 * Lets a Spring Data Streamable source use the inherited self-mapping behaviour, with a separate
 * variable name for a Page target.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.intellij.codeInspection.isInheritorOf
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class DataStreamableMappingExpressionGenerator(project: Project) : SelfMappingExpressionGenerator(project) {
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // Only the source type is checked, so any target type is accepted.
        return fromFqn.isInheritorOf("org.springframework.data.util.Streamable")
    }

    override fun ExpressionMethod.getVariableName(toFqn: PsiType): String {
        // Generics are removed before comparing, so for a Page of User with the mapper name user,
        // the name becomes userPage.
        return if (toFqn.fqnWithoutGenerics() == "org.springframework.data.domain.Page") {
            variableName(project, toFqn) + "Page"
        } else {
            variableName(project, toFqn)
        }
    }
}
