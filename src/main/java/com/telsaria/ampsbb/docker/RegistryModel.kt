/*
 * Holds a container registry's address and credentials as mutable fields, and uses the address
 * alone for display, equality and hashing.
 */
package com.telsaria.ampsbb.docker

class RegistryModel(
    var address: String = "",
    var username: String = "",
    var password: String = "",
    var email: String = "",
) {
    override fun toString(): String = address

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RegistryModel

        // Two models with the same address but different credentials are equal, so a set or map
        // keeps only one of them.
        return address == other.address
    }

    override fun hashCode(): Int {
        return address.hashCode()
    }
}
