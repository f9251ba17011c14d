/*
 * Fills a YAML sequence with volume items built by the volume writer of the given
 * ComposeServiceWriter, keeping the order of the volume models.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLSequence

class VolumeItemsWriter (private val model: List<ServiceVolumeModel>, private val writer: ComposeServiceWriter): (YAMLSequence) -> Unit {
    override fun invoke(sequence: YAMLSequence) {
        // Models for which createVolumeSequenceItem returns null are skipped, so four models with
        // two null results give two sequence items.
        model.mapNotNull {writer.volumeWriter.createVolumeSequenceItem(it)}
            .forEach { sequence.addItem(it) }
    }
}
