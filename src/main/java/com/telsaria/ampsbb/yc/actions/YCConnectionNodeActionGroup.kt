/*
 * Shows this group's child actions only when isNodeContextMenu accepts the event for
 * YCConnectionNode, and does that check on a background thread.
 */
package com.telsaria.ampsbb.yc.actions

import com.telsaria.ampintellij.yc.structure.YCConnectionNode
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class YCConnectionNodeActionGroup : DefaultActionGroup() {

    override fun update(e: AnActionEvent) {
        super.update(e)

        // Runs after super.update so this decision replaces whatever the base group set; false
        // hides the group and every action inside it.
        e.presentation.setEnabledAndVisible(isNodeContextMenu(e, YCConnectionNode::class))
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

}
