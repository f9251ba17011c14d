/*
 * Groups the target, source and read-only rows for one container volume under a heading named
 * after the volume, or after its path when it has no name. The local PSI volume and the parent's
 * inherited volume are both matched by target path. Which of them exists decides how the read-only
 * row is built and whether the group can be edited.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampdepl.toolwindow.inspector.items.DeploymentGroupItem
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.psi.model.service.ServiceVolumePsiModel
import com.telsaria.ampintellij.docker.container.VolumeInfo

class ComposeServiceVolumeItem(
    model: ComposeServiceInspectorModel,
    volumeInfo: VolumeInfo,
    private val volume: ServiceVolumePsiModel? = model.psi.volumes.firstOrNull { it.target == volumeInfo.path },
    private val inheritedVolume: ServiceVolumeModel? = model.psi.merged.parent?.findVolumeByTarget(volumeInfo.path)
) : DeploymentGroupItem(volumeInfo.name ?: volumeInfo.path) {
    init {
        addChild(ComposeServiceVolumeTargetItem(model, volumeInfo.path))
        addChild(ComposeServiceVolumeSourceItem(model, volume, inheritedVolume, volumeInfo))
        volume?.let {
            addChild(ComposeServiceVolumeReadOnlyItem(model, it))
        } ?: inheritedVolume?.let {
            addChild(ComposeServiceVolumeReadOnlyItem(model, it, editable = false))
        }
    }

    // Editing is blocked only when the volume comes solely from the parent, that is, an inherited
    // volume exists and no local one does.
    override fun isEditable(col: Int): Boolean = super.isEditable(col) && (inheritedVolume == null || volume != null)

}
