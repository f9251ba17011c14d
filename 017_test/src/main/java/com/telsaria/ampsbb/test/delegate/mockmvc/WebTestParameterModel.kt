package com.telsaria.ampsbb.test.delegate.mockmvc

import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationParameterModel
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.model.spring.controller.EndpointParam

/**
 * Adds an optional endpoint parameter and a mutable value to the delegation parameter; name,
 * required flag and type are passed unchanged to the base class.
 */
class WebTestParameterModel(name: String, val endpoint: EndpointParam?, isRequired: Boolean, type: PsiTypeWrapper) :
    PsiDelegationParameterModel(name, isRequired, type) {

    /**
     * Starts null until a value is assigned.
     */
    var value: String? = null
}
