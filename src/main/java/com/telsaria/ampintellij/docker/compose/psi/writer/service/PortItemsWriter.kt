/*
 * Fills a YAML sequence with port items built by the port writer of the given
 * ComposeServiceWriter, keeping the order of the port models.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServicePortModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLSequence

class PortItemsWriter(private val model: List<ServicePortModel>, private val writer: ComposeServiceWriter): (YAMLSequence) -> Unit {
    override fun invoke(sequence: YAMLSequence) {
        // Models for which createPortSequenceItem returns null are skipped, so five models with
        // one null result give four sequence items.
        model.mapNotNull {writer.portWriter.createPortSequenceItem(it)}
            .forEach { sequence.addItem(it) }    }
}
