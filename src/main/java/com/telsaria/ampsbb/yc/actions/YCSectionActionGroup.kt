/*
 * Shows this group's child actions only when isNodeContextMenu accepts the event for YCSection,
 * and does that check on a background thread.
 */
package com.telsaria.ampsbb.yc.actions

import com.telsaria.ampintellij.yc.structure.YCSection
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class YCSectionActionGroup : DefaultActionGroup() {

    override fun update(e: AnActionEvent) {
        super.update(e)

        // Runs after super.update so this decision replaces whatever the base group set; false
        // hides the group and every action inside it.
        e.presentation.setEnabledAndVisible(isNodeContextMenu(e, YCSection::class))
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

}
