/*
 * Provides a shared lookup over the generators registered at the Java mapping expression extension
 * point. generators filters the project's extensions by scope and then by isAcceptable. generator
 * returns the first match in extension order, or null when none fits.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

interface JavaMappingExpressionGenerator : MappingExpressionGenerator {

    companion object {
        private val EP_NAME: ExtensionPointName<MappingExpressionGenerator> =
            ExtensionPointName("com.telsaria.ampsbb.delegate.mappingExpressionGenerator.java")
        fun generator(
            project: Project,
            fromFqn: PsiType,
            toFqn: PsiType,
            scope: ExpressionScope
        ): MappingExpressionGenerator? {
            // When several generators match, the first one in the extension list wins, so
            // registration order decides which is used.
            return generators(project, fromFqn, toFqn, scope).firstOrNull()
        }

        fun generators(
            project: Project,
            fromFqn: PsiType,
            toFqn: PsiType,
            scope: ExpressionScope
        ): List<MappingExpressionGenerator> {
            // The scope is checked first, so isAcceptable runs only on generators registered for
            // that scope.
            return EP_NAME.getExtensions(project).filter { it.scopes.contains(scope) && it.isAcceptable(fromFqn, toFqn) }
        }
    }

}
