/*
 * Action group that is visible and enabled only when e.node() returns a ModuleNode, with its
 * update run on the EDT; ID holds its action identifier.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampintellij.ui.structure.node
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class ModuleActionGroup : DefaultActionGroup() {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.node() is ModuleNode
  }

  companion object {
    const val ID: String = "com.telsaria.ampsbb.navigator.module.group"
  }
}
