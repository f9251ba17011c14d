/*
 * Method model whose name is copied from the method once at construction and then edited
 * independently; params start empty.
 */
package com.telsaria.ampsbb.delegate.model

open class DelegationMethodModel(
    val method: DelegateMethod,
    val returnType: DelegationTypeModel
) {
    var methodName = method.methodName

    val params = mutableListOf<DelegationParamModel>()
}
