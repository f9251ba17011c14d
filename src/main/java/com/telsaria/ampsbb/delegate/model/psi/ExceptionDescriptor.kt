/*
 * Holds an exception's fully qualified name, and toString returns that name as is.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampsbb.delegate.model.DelegationMethodModifier

class ExceptionDescriptor(
    val fqn: String
) : DelegationMethodModifier {
    override fun toString(): String {
        return fqn
    }
}
