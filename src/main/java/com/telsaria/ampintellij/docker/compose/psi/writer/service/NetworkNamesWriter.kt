/*
 * Writes the short form of a service's networks as a YAML sequence that holds only the network
 * names, in model order.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceNetworkModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addTextItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLSequence

class NetworkNamesWriter(private val filteredModel: List<ServiceNetworkModel>) : (YAMLSequence) -> Unit {
    override fun invoke(sequence: YAMLSequence) {
        // Models without a name are dropped by mapNotNull, so three models with one null name
        // yield two items.
        filteredModel.mapNotNull {it.name}.forEach { sequence.addTextItem(it) }
    }
}
