/*
 * Shows and enables its child actions only when the event's structure node is a
 * TerraformResourceNode. Its update check runs on the background thread.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.terraform.structuretree.TerraformResourceNode
import com.telsaria.ampintellij.ui.structure.node
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class TerraformResourceNodeGroup : DefaultActionGroup() {
    override fun update(e: AnActionEvent) {
        super.update(e)
        // This is set after super.update, so the node check overrides whatever state the base
        // class gave the presentation.
        e.presentation.isEnabledAndVisible = e.node() is TerraformResourceNode
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
