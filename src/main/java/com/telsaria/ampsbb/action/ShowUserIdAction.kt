/*
 * Shows the machine's unique computer id in an info dialog, but only when the test-actions
 * registry flag is on.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampintellij.licensing.um.UniqueComputerId
import com.telsaria.ampsbb.SpringBuddyRegistryKeys
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.Messages

class ShowUserIdAction : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        val userId = UniqueComputerId.getValue()
        Messages.showInfoMessage(e.project, userId, "User ID")
    }

    override fun update(e: AnActionEvent) {
        // With the flag off the action is neither visible nor enabled, so actionPerformed is not
        // reached from menus.
        e.presentation.setEnabledAndVisible(SpringBuddyRegistryKeys.isEnableTestActions)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
