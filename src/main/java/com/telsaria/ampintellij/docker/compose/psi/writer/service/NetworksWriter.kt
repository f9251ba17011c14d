/*
 * Writes the long form of a service's networks: for each model, a child mapping keyed by the
 * network name is set on the given mapping and filled by NetworkEntryWriter.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceNetworkModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLMapping

class NetworksWriter(private val filteredModel: List<ServiceNetworkModel>) : (YAMLMapping) -> Unit {
    override fun invoke(mapping: YAMLMapping) {
        filteredModel.forEach { network ->
            with(StudioYamlPsiUtil) {
                // Every model needs a non-null name; a null one makes !! throw
                // NullPointerException partway through the loop, after earlier entries were
                // already set.
                mapping.setChildMapping(network.name!!) { NetworkEntryWriter(network)(this) }
            }
        }
    }
}
