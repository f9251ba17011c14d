/*
 * Java implementation of UpdateDtoExpressionService that creates a new
 * JavaUpdateDtoExpressionGenerator on each call, passing the target class and the optional wrapper
 * through unchanged.
 */
package com.telsaria.ampsbb.delegate.expression

import com.telsaria.ampsbb.delegate.ParameterInitializedExpressionGenerator
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.intellij.psi.PsiClass

class JavaUpdateDtoExpressionService : UpdateDtoExpressionService {
    override fun generator(targetClass: PsiClass, mapStructDtoPsiWrapper: MappingPsiTypeWrapper?): ParameterInitializedExpressionGenerator =
        JavaUpdateDtoExpressionGenerator(targetClass, mapStructDtoPsiWrapper)
}
