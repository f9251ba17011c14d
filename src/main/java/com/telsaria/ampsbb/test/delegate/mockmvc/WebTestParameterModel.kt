/*
 * Holds one generated test parameter with its endpoint parameter, which is null for extra URL
 * placeholders, plus settable enable and initial-value fields.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc

import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationParameterModel
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.model.spring.controller.EndpointParam

class WebTestParameterModel(name: String, val endpointParam: EndpointParam?, isRequired: Boolean, type: PsiTypeWrapper)
    : PsiDelegationParameterModel(name, isRequired, type) {

    var enable: Boolean = true
    var initialValue: String? = null
}
