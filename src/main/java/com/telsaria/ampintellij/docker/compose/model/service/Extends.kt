/*
 * Describes an extends entry: the name of the service to build on and an optional file holding it,
 * plus a lookup of that target.
 */
package com.telsaria.ampintellij.docker.compose.model.service

import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor

interface Extends {

    /**
     * Both fields may be null, and Mutable defaults each to null.
     */
    val service: String?
    val file: String?

    fun resolveService(): ComposeServiceDescriptor?

    data class Mutable(
        override val service: String? = null,
        override val file: String? = null
    ) : Extends {

        override fun resolveService(): ComposeServiceDescriptor? {
            return null
        }

    }
}
