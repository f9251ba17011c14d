/*
 * Shows a volume's read-only flag as a boolean inspector row. Whether it can be edited is fixed
 * when the row is built, and writes go through ServiceVolumeWriter.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.psi.model.service.ServiceVolumePsiModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ServiceVolumeWriter

class ComposeServiceVolumeReadOnlyItem(
    model: ComposeServiceInspectorModel, private val volume: ServiceVolumeModel, private val editable: Boolean = true
) : BooleanComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {
    override fun getName(): String = "Read-only access"
    override fun doGetValue() = volume.readOnly
    override fun setValue_(value: Boolean) {
        // Only PSI-backed volumes are written. An edit on a plain ServiceVolumeModel is dropped,
        // which fits the editable = false passed for inherited volumes.
        if (volume is ServiceVolumePsiModel) {
            ServiceVolumeWriter.getInstance(project).updateVolume(volume) { readOnly = value }
        }
    }

    override fun isEditable(): Boolean = editable
}
