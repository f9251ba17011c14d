/*
 * Appends each alias of one service network model, in list order, as a text item of a YAML
 * sequence; an empty alias list adds nothing.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceNetworkModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addTextItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLSequence

/**
 * Implements the function type so NetworkEntryWriter can invoke it directly on the aliases
 * sequence.
 */
class NetworkAliasesWriter(private val network: ServiceNetworkModel) : (YAMLSequence) -> Unit{
    override fun invoke(sequence: YAMLSequence) {
        network.aliases.forEach{ sequence.addTextItem(it)}
    }
}
