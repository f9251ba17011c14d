/*
 * Supplies the Kotlin implementation of the JSON-node patch service. Each call creates a new
 * KotlinJsonNodePatchExpressionGenerator for the given class and optional MapStruct wrapper.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampsbb.delegate.ParameterInitializedExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.JsonNodePatchExpressionService
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.intellij.psi.PsiClass

class KotlinJsonNodePatchExpressionService: JsonNodePatchExpressionService {

    override fun generator(
        targetClass: PsiClass,
        mapStructDtoPsiWrapper: MappingPsiTypeWrapper?
    ): ParameterInitializedExpressionGenerator {
        return KotlinJsonNodePatchExpressionGenerator(targetClass, mapStructDtoPsiWrapper)
    }
}
