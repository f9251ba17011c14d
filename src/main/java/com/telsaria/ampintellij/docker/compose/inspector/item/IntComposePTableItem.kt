/*
 * Base for integer-valued compose inspector rows; when the row is empty, its prompt shows
 * defaultValue as text, or nothing if defaultValue is null.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampdepl.toolwindow.inspector.items.IntegerTableItem
import com.telsaria.ampintellij.docker.compose.inspector.ComposeInspectorModel
import com.intellij.openapi.project.Project

abstract class IntComposePTableItem<M : ComposeInspectorModel>(
  project: Project?,
  model: M
) : ComposePTableItem<M, Int>(project, model), IntegerTableItem {

  override val inputPrompt: String? get() = defaultValue?.toString()
}
