package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type

import com.telsaria.ampintellij.util.swing.SFieldWithActions
import com.intellij.openapi.actionSystem.AnActionEvent

import javax.swing.Icon

/**
 * Represents a field action that stops editing when performed.
 */
abstract class FieldStopEditingAction<T>(
    id: String,
    description: String,
    icon: Icon,
    val stopEdit: (T) -> Unit,
) : SFieldWithActions.FieldAction(id, description, icon) {

  override fun actionPerformed(e: AnActionEvent) {
    // A null result skips stopEdit, so the editor keeps editing; stopEdit receives only non-null
    // values.
    doActionPerformed(e)?.let(stopEdit)
  }

  /**
   * Performs the field action and returns a result, or `null` if no result is available.
   */
  abstract fun doActionPerformed(e: AnActionEvent): T?

}
