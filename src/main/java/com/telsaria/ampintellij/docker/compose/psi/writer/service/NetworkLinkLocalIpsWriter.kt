/*
 * Appends each link-local IP of one service network model, in list order, as a text item of a YAML
 * sequence; an empty list adds nothing.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceNetworkModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addTextItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLSequence

/**
 * NetworkEntryWriter invokes an instance with the sequence it sets under the link_local_ips key.
 */
class NetworkLinkLocalIpsWriter(private val network: ServiceNetworkModel): (YAMLSequence) -> Unit {
    override fun invoke(sequence: YAMLSequence) {
        network.linkLocalIps.forEach { sequence.addTextItem(it)}

    }
}
