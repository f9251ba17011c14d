/*
 * Describes the settings of one compose network as nullable properties, where null means the
 * setting is absent. The nested Mutable data class implements the interface with var properties
 * that all default to null, so a model can be filled in one field at a time.
 */
package com.telsaria.ampintellij.docker.compose.model

interface ComposeNetworkModel {

    val driver: String?

    val driverOpts: Map<String, String>?

    val external: Boolean?

    val externalName: String?

    val internal: Boolean?

    val attachable: Boolean?

    val enableIpv6: Boolean?

    val ipam: IpamModel?

    val labels: Map<String, String>?

    val name: String?

    val services: List<String>?

    data class Mutable(
            override var driver: String? = null,
            override var driverOpts: Map<String, String>? = null,
            override var external: Boolean? = null,
            override var externalName: String? = null,
            override var internal: Boolean? = null,
            override var attachable: Boolean? = null,
            override var enableIpv6: Boolean? = null,
            override var ipam: IpamModel? = null,
            override var labels: Map<String, String>? = null,
            override var name: String? = null,
            override var services: List<String>? = null
    ): ComposeNetworkModel
}
