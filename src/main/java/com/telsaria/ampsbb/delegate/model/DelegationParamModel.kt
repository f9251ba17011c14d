/*
 * A type model with a fixed parameter name and an editable result name.
 */
package com.telsaria.ampsbb.delegate.model

interface DelegationParamModel : DelegationTypeModel {

    val name: String
    var resultName: String
}
