/*
 * Shows and enables its child actions only when the event's structure node is a
 * TerraformConfigurationNode. Its update check runs on the background thread.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.terraform.structuretree.TerraformConfigurationNode
import com.telsaria.ampintellij.ui.structure.node
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class TerraformModuleActionGroup : DefaultActionGroup() {
    override fun update(e: AnActionEvent) {
        // Any other node kind, or no node at all, hides the whole group.
        e.presentation.isEnabledAndVisible = e.node() is TerraformConfigurationNode
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
