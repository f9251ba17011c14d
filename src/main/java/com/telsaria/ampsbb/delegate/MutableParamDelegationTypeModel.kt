/*
 * Parameter form of the editable type model, adding a renamable name that starts as the
 * parameter's result name.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegationParamModel

class MutableParamDelegationTypeModel(paramModel: DelegationParamModel):
    MutableDelegationTypeModel(paramModel) {

    var name: String = paramModel.resultName
}
