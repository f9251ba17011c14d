/*
 * Finds mapping expression generators contributed to a Kotlin-specific IntelliJ extension point.
 * It keeps those whose scopes include the requested scope and whose isAcceptable passes for the
 * type pair.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

interface KotlinMappingExpressionGenerator : MappingExpressionGenerator {

    companion object {
        private val EP_NAME =
            ExtensionPointName<MappingExpressionGenerator>("com.telsaria.ampsbb.delegate.mappingExpressionGenerator.kotlin")

        fun generator(project: Project, fromFqn: PsiType, toFqn: PsiType, scope: ExpressionScope): MappingExpressionGenerator? {
            // Picks the first match in the order getExtensions returns, or null when the filtered
            // list is empty.
            return generators(project, fromFqn, toFqn, scope).firstOrNull()
        }

        fun generators(
            project: Project, fromFqn: PsiType, toFqn: PsiType,
            scope: ExpressionScope
        ): List<MappingExpressionGenerator> {
            // Extensions are read for the project on every call, so nothing is cached here.
            return EP_NAME.getExtensions(project).filter { it.scopes.contains(scope) && it.isAcceptable(fromFqn, toFqn) }
        }
    }
}
