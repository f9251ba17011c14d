/*
 * Read-only inspector row that shows the fixed container path given at construction; setValue_
 * ignores input because isEditable returns false.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel

class ComposeServiceVolumeTargetItem(
  model: ComposeServiceInspectorModel,
  private val targetPath: String
) : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

  override fun isEditable() = false

  override fun getName(): String = "Container path"

  public override fun doGetValue(): String = targetPath

  override fun setValue_(value: String?) {}
}
