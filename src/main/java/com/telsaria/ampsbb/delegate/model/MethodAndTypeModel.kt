/*
 * Bundles a method model, a type model and an optional previous type.
 */
package com.telsaria.ampsbb.delegate.model

class MethodAndTypeModel(
    val methodModel: DelegationMethodModel,
    val typeModel: DelegationTypeModel,
    val prevType: TypeWrapper? = null
)
