/*
 * Language-specific contract for getting a ParameterInitializedExpressionGenerator for a target
 * class and an optional mapping wrapper. The companion Provider, typed to this interface, locates
 * the implementation.
 */
package com.telsaria.ampsbb.delegate.expression

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampsbb.delegate.ParameterInitializedExpressionGenerator
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.intellij.psi.PsiClass

interface JsonNodePatchExpressionService : HLanguageService {
    fun generator(targetClass: PsiClass, mapStructDtoPsiWrapper: MappingPsiTypeWrapper?): ParameterInitializedExpressionGenerator
    companion object : HLanguageService.Provider<JsonNodePatchExpressionService>(JsonNodePatchExpressionService::class.java)
}
