/*
 * Base for compose inspector property items, forwarding project and model to InspectorModelItem
 * and tagging each with one fixed namespace.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeInspectorModel
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.intellij.openapi.project.Project

abstract class ComposePTableItem<M : ComposeInspectorModel, V>(
  project: Project?,
  model: M
) : InspectorModelItem<M, V>(project, model) {

  companion object {

    private const val NAMESPACE = "compose"
  }

  /**
   * Declared nullable, yet this getter never returns null.
   */
  val namespace: String? get() {
    return NAMESPACE
  }
}
