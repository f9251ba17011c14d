/*
 * Models one IPAM address-pool entry, with a Mutable data class whose fields all default to null.
 */
package com.telsaria.ampintellij.docker.compose.model

interface IpamConfigModel {
    /**
     * In Mutable, auxAddresses is a val, so unlike the other three fields it can only be set at
     * construction.
     */
    val subnet: String?
    val ipRange: String?
    val gateway: String?
    val auxAddresses: Map<String, String>?

    data class Mutable(
            override var subnet: String? = null,
            override var ipRange: String? = null,
            override var gateway: String? = null,
            override val auxAddresses: Map<String, String>? = null
    ) : IpamConfigModel
}
