/*
 * Writes a service's networks into its YAML mapping through the shared writer, then removes
 * network_mode if the model lists any network.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.deleteKey
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLMapping

internal class ServiceNetworksUpdate(
    private val writer: ComposeServiceWriter,
    private val model: ComposeServiceModel.Mutable
) : (YAMLMapping) -> Unit {
    /**
     * Once explicit networks exist, network_mode is removed, since Compose does not accept both
     * together.
     */
    override fun invoke(mapping: YAMLMapping) {
        writer.writeNetworks(model.networks, mapping)
        // An empty networks list leaves any existing network_mode key untouched.
        if (model.networks.isNotEmpty()) {
            mapping.deleteKey("network_mode")
        }
    }
}
