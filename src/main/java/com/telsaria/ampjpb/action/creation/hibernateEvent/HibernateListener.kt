/*
 * Pairs an fqn with an event name; equals and hashCode compare only fqn, so a set keeps one per
 * fqn.
 */
package com.telsaria.ampjpb.action.creation.hibernateEvent

data class HibernateListener (
        val fqn: String,
        val eventName: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HibernateListener

        return this.fqn == other.fqn
    }

    override fun hashCode(): Int = fqn.hashCode()

}
