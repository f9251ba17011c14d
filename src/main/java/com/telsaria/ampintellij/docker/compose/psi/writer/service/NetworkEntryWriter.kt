/*
 * Fills the YAML mapping for one network entry of a service from a ServiceNetworkModel, writing
 * keys in a fixed order: aliases, priority, both IP addresses, link-local IPs and MAC address. The
 * two list keys are filled by the sibling sequence writers and the scalar keys go through
 * setOrDelete.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceNetworkModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLMapping

class NetworkEntryWriter(private val network: ServiceNetworkModel) : (YAMLMapping) -> Unit {
    override fun invoke(mapping: YAMLMapping) {
        with(StudioYamlPsiUtil) {
            mapping.setChildSequence("aliases") { NetworkAliasesWriter(network)(this) }
            // Priority is numeric in the model, so it is turned into text here, and null is passed
            // on when the model has no priority.
            mapping.setOrDelete("priority", network.priority?.toString())
            mapping.setOrDelete("ipv4_address", network.ipv4Address)
            mapping.setOrDelete("ipv6_address", network.ipv6Address)
            mapping.setChildSequence("link_local_ips") { NetworkLinkLocalIpsWriter(network)(this) }
            mapping.setOrDelete("mac_address", network.macAddress)
        }
    }
}
