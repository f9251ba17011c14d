/*
 * Models a network's IPAM block: a driver, options, and a list of IpamConfigModel pool entries.
 */
package com.telsaria.ampintellij.docker.compose.model

interface IpamModel {
    /**
     * Mutable declares config as a val, so the pool list is fixed at construction while driver and
     * options stay reassignable.
     */
    val driver: String?
    val options: Map<String, String>?
    val config: List<IpamConfigModel>?

    data class Mutable(
            override var driver: String? = null,
            override var options: Map<String, String>? = null,
            override val config: List<IpamConfigModel>? = null
    ) : IpamModel
}
