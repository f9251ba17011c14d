/*
 * Serves as the Java entry point for building mapping expressions. It resolves both types, takes
 * the first registered generator that fits the scope and types, and lets that generator build the
 * result. It returns null when no generator accepts the pair.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MapperExpressionService
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class JavaMapperExpressionService(val project: Project): MapperExpressionService {
    override fun generateMappingExpression(
        mutableContext: MutableDelegateContext,
        fromFqn: PsiType,
        toFqn: PsiType,
        scope: ExpressionScope,
        mapperMethodExpression: ExpressionMethod
    ): MappingExpressionResult? {
        // Both types are resolved before the lookup, so generator selection and generation see the
        // same types.
        val resolvedFromFqn = this.resolveType(project, fromFqn)
        val resolvedToFqn = this.resolveType(project, toFqn)
        return JavaMappingExpressionGenerator.generator(project, resolvedFromFqn, resolvedToFqn, scope)
            ?.generateExpression(
            mutableContext,
            mapperMethodExpression,
            resolvedFromFqn,
            resolvedToFqn
        )
    }

    override fun generator(
        fromFqn: PsiType,
        toFqn: PsiType,
        scope: ExpressionScope
    ): MappingExpressionGenerator? {
        // Unlike generateMappingExpression, this lookup uses the types as given, without resolving
        // them first.
        return JavaMappingExpressionGenerator.generator(project, fromFqn, toFqn, scope)
    }
}
