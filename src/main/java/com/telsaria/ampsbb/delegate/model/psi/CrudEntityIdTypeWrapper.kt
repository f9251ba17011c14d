/*
 * Wraps an id PsiType together with a mapper method and an exception model, with
 * isIgnoreDelegateServiceParam switched on.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampsbb.delegate.expression.ExceptionModel
import com.intellij.psi.PsiType

class CrudEntityIdTypeWrapper(
    val idType: PsiType,
    val mapperMethodInfo: MapperMethodInfo,
    val exception: ExceptionModel
) : PsiTypeWrapper(idType) {

    override var isIgnoreDelegateServiceParam = true
}
