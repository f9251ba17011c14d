/*
 * Placeholder type model with no types and not nullable; resultType and isNullable stay settable.
 */
package com.telsaria.ampsbb.delegate.model

class StubDelegationTypeModel : DelegationTypeModel {
    override val originalType: TypeWrapper? = null
    override var resultType: TypeWrapper? = null
    override var isNullable: Boolean = false
}
