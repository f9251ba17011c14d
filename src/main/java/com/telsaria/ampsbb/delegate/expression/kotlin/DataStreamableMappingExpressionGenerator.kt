/*
 * Reuses SelfMappingExpressionGenerator for sources that inherit Spring Data's Streamable. It
 * overrides only the acceptance test, which ignores the target type, and the naming of the
 * generated variable.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.java.variableName
import com.intellij.codeInspection.isInheritorOf
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class DataStreamableMappingExpressionGenerator(project: Project) :
    SelfMappingExpressionGenerator(project) {

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType) =
        fromFqn.isInheritorOf("org.springframework.data.util.Streamable")

    /**
     * Only a target whose raw type is Page gets the suffix, so a base name users becomes
     * usersPage.
     */
    override fun ExpressionMethod.getVariableName(toFqn: PsiType): String =
        if (toFqn.fqnWithoutGenerics() == "org.springframework.data.domain.Page")
            variableName(project, toFqn) + "Page"
        else
            variableName(project, toFqn)
}
