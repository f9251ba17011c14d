/*
 * Editable type model for a return value or parameter, starting from the original type with empty
 * modifier and transformer lists.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.model.DelegationMethodModifier
import com.telsaria.ampsbb.delegate.model.DelegationTypeModel
import com.telsaria.ampsbb.delegate.model.TypeWrapper

open class MutableDelegationTypeModel(val paramModel: DelegationTypeModel) {

    var type: TypeWrapper? = paramModel.originalType

    //annotation is a modifier
    val modifiers: MutableList<DelegationMethodModifier> = mutableListOf()

    /**
     * Order matters here, because resultType() reads only the last entry.
     */
    val transformers: MutableList<MappingExpressionResult> = mutableListOf()
}
