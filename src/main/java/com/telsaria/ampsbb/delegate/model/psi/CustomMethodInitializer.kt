package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampsbb.delegate.model.DelegationMethodModifier

/**
 * A statement a delegation step puts at the start of the generated method body, before the
 * delegating call (the generators write each distinct text once, on its own line).
 */
class CustomMethodInitializer(val text: String) : DelegationMethodModifier
