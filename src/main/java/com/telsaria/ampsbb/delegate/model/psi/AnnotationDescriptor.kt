package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampsbb.delegate.model.DelegationMethodModifier

class AnnotationDescriptor(
    val fqn: String
) : DelegationMethodModifier {
    /**
     * Annotation parameters keyed by name (null: the default value attribute); the map is mutable so values can be added after
     * construction.
     */
    val params = mutableMapOf<String?, Any>()
}
