/*
 * Creates a new JavaJsonNodePatchExpressionGenerator on each call, passing the target class and
 * the optional MapStruct DTO wrapper through unchanged.
 */
package com.telsaria.ampsbb.delegate.expression

import com.telsaria.ampsbb.delegate.ParameterInitializedExpressionGenerator
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.intellij.psi.PsiClass

class JavaJsonNodePatchExpressionService : JsonNodePatchExpressionService {
    override fun generator(
        targetClass: PsiClass,
        mapStructDtoPsiWrapper: MappingPsiTypeWrapper?
    ): ParameterInitializedExpressionGenerator {
        return JavaJsonNodePatchExpressionGenerator(targetClass, mapStructDtoPsiWrapper)
    }
}
