/*
 * Parameter model that pairs a name and a mutable required flag with a type model; resultName
 * starts equal to name.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampsbb.delegate.model.DelegationParamModel

open class PsiDelegationParameterModel(
        override val name: String,
        required: Boolean,
        type: PsiTypeWrapper
) : PsiDelegationTypeModel(type), DelegationParamModel {

    override var resultName: String = name
    var required: Boolean = required
}
