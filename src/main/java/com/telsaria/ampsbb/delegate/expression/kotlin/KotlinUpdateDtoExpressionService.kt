/*
 * Supplies the Kotlin update-DTO generator, building a new KotlinUpdateDtoExpressionGenerator on
 * every call for the given target class and optional mapping wrapper.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampsbb.delegate.ParameterInitializedExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.UpdateDtoExpressionService
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.intellij.psi.PsiClass

class KotlinUpdateDtoExpressionService : UpdateDtoExpressionService {
    override fun generator(
        targetClass: PsiClass,
        mapStructDtoPsiWrapper: MappingPsiTypeWrapper?
    ): ParameterInitializedExpressionGenerator =
        KotlinUpdateDtoExpressionGenerator(targetClass, mapStructDtoPsiWrapper)
}
