/*
 * Wraps a PsiClass and tests whether any of its methods returns, or takes a parameter of, a given
 * PsiType.
 */
package com.telsaria.ampjpb.action.creation.mapping.mapstruct

import com.telsaria.ampjpb.util.smartPointer
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType

class MapStructMapper(psiClass: PsiClass) {

    val mapperPsiClass: PsiClass by psiClass.smartPointer()

    /**
     * Checks return types first, then every parameter of every method; types are compared with ==,
     * so a method must use that exact type.
     */
    fun isRelatesToType(type: PsiType): Boolean =
        mapperPsiClass.hasAnyMethodReturningClass(type) || mapperPsiClass.hasAnyMethodContainingParameterOfClass(type)

    private fun PsiClass.hasAnyMethodContainingParameterOfClass(type: PsiType): Boolean =
        methods.asSequence()
            .flatMap { it.parameterList.parameters.asIterable() }
            .mapNotNull { it.type }
            .any { it == type }

    private fun PsiClass.hasAnyMethodReturningClass(type: PsiType): Boolean =
        methods.mapNotNull { it.returnType }.any { it == type }
}
