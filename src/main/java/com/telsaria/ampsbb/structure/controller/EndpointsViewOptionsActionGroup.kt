/*
 * Shows the endpoint view options group only where it applies, deciding from the action place and
 * the selected node.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampsbb.action.SpringBuddyActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class EndpointsViewOptionsActionGroup : DefaultActionGroup() {

  /**
   * Update runs on a background thread, so the place and node checks below must not need the UI
   * thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {

    // Always shown in tool window popups; in the structure popup only for an endpoints section
    val valid = when (e.place) {
      "ToolwindowPopup" -> true
      SpringBuddyActionPlaces.SPRING_STRUCTURE_POPUP -> e.node() is EndpointsSection
      else -> false
    }

    // A false result both disables and hides the group, rather than greying it out.
    e.presentation.setEnabledAndVisible(valid)
  }
}
