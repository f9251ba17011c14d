/*
 * A flag suppresses guarded listeners while withoutPropagation runs its action and is restored
 * even if the action throws.
 */
package com.telsaria.ampsbb.jpa.datasource

class PropagationGuard {

    var propagationPermitted: Boolean = true
        private set

    fun withoutPropagation(action: () -> Unit) {
        propagationPermitted = false
        try {
            action()
        } finally {
            propagationPermitted = true
        }
    }
}
