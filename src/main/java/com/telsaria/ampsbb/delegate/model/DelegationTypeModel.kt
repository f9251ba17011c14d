/*
 * Pairs an original type with an editable result type and nullability flag.
 */
package com.telsaria.ampsbb.delegate.model

interface DelegationTypeModel {

    val originalType: TypeWrapper?
    var resultType: TypeWrapper?
    var isNullable: Boolean
}
