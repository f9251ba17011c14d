/*
 * Language-specific contract for building an expression that converts a value from one PsiType to
 * another. Callers either ask for the expression directly, with the scope defaulting to
 * TYPE_MAPPING and an inline method, or ask for the MappingExpressionGenerator for a scope. Either
 * call may return null. resolveType normalises types before use.
 */
package com.telsaria.ampsbb.delegate.expression

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType
import com.intellij.psi.impl.source.PsiClassReferenceType

interface MapperExpressionService : HLanguageService {
    fun generateMappingExpression(
        mutableContext: MutableDelegateContext,
        fromFqn: PsiType,
        toFqn: PsiType,
        scope: ExpressionScope = ExpressionScope.TYPE_MAPPING,
        mapperMethodExpression: ExpressionMethod = InlineExpressionMethod()
    ): MappingExpressionResult?

    fun generator(
        fromFqn: PsiType,
        toFqn: PsiType,
        scope: ExpressionScope
    ): MappingExpressionGenerator?

    fun resolveType(project: Project, type: PsiType): PsiType = if (type is PsiClassReferenceType) {
        // Class reference types are re-resolved by fully qualified name in the project; if that
        // resolution gives null, the original type is kept.
        Fqn.ofType(type).toPsiType(project) ?: type
    } else {
        type
    }

    companion object :
        HLanguageService.Provider<MapperExpressionService>(MapperExpressionService::class.java)
}
