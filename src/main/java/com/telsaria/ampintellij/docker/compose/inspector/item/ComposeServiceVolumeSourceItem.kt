/*
 * Backs the inspector row for the source of one service volume; the container path comes from
 * volumeInfo. A non-blank edit updates the local volume, or creates one at volumeInfo.path if
 * there is none. A blank edit deletes the local volume. When only an inherited volume exists, the
 * row is read-only and shows the inherited source as its prompt rather than as its value. Writes
 * go through ServiceVolumeWriter, and volumeInfo's post-update handler runs after each edit.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampdepl.toolwindow.inspector.items.WithEditor
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.editor.ComposeServiceVolumeSourceEditor
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.model.service.ServiceVolumePsiModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ServiceVolumeWriter
import com.telsaria.ampintellij.docker.container.VolumeInfo
import com.intellij.openapi.project.Project

class ComposeServiceVolumeSourceItem(
  model: ComposeServiceInspectorModel,
  val volume: ServiceVolumePsiModel?,
  private val inheritedVolume: ServiceVolumeModel?,
  val volumeInfo: VolumeInfo
) : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model), WithEditor {

  override fun getName(): String = "Source"

  /**
   * An inherited volume with no local volume only shows as the input prompt.
   */
  public override fun doGetValue(): String? = if (volume != null || inheritedVolume == null) volume?.source else null

  override fun setValue_(value: String?) {
    if (volume != null) {
      if (!value.isNullOrBlank()) {
        ServiceVolumeWriter.getInstance(project).updateVolume(volume) {
          source = value
        }
      } else {
        ServiceVolumeWriter.getInstance(project).deleteVolume(volume)
      }
    } else {
      if (!value.isNullOrBlank()) {
        ServiceVolumeWriter.getInstance(project).createVolume(model.psi) {
          target = volumeInfo.path
          source = value
          // An explicit volumeInfo.type wins; otherwise a bind-only volume gets BIND, and any
          // other volume is created with no type.
          type = volumeInfo.type ?: if (volumeInfo.allowBindOnly) ServiceVolumeType.BIND else null
          readOnly = volumeInfo.readOnly
        }
      }
    }
    // This runs even when nothing was written, such as a blank value with no local volume, and a
    // null value reaches the handler as an empty string.
    volumeInfo.postUpdateHandler?.invoke(model, volumeInfo, value.orEmpty())
  }

  /**
   * Volumes that are only inherited are read-only here; they must be changed where they are declared.
   */
  override fun isEditable() = volume != null || inheritedVolume == null

  override val inputPrompt: String? get() = inheritedVolume?.source

  override fun getEditor(project: Project) = ComposeServiceVolumeSourceEditor(project)
}
