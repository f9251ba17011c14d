/*
 * Language-specific contract returning a ParameterInitializedExpressionGenerator for a target
 * class and an optional mapping wrapper. The Java implementation produces a MapStruct update
 * statement, and the companion Provider locates the implementation.
 */
package com.telsaria.ampsbb.delegate.expression

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampsbb.delegate.ParameterInitializedExpressionGenerator
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.intellij.psi.PsiClass

interface UpdateDtoExpressionService : HLanguageService {
    fun generator(targetClass: PsiClass, mapStructDtoPsiWrapper: MappingPsiTypeWrapper?): ParameterInitializedExpressionGenerator
    companion object : HLanguageService.Provider<UpdateDtoExpressionService>(UpdateDtoExpressionService::class.java)
}
