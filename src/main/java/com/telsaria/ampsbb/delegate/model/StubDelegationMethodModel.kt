/*
 * A method model whose return type is an empty stub type model.
 */
package com.telsaria.ampsbb.delegate.model

class StubDelegationMethodModel(
    method: DelegateMethod
) : DelegationMethodModel(method, StubDelegationTypeModel())
