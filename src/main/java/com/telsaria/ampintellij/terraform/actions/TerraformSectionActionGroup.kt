/*
 * Shows and enables its child actions only for a TerraformSection node. Its update runs on the
 * background thread.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.terraform.structuretree.TerraformSection
import com.telsaria.ampintellij.ui.structure.node
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class TerraformSectionActionGroup : DefaultActionGroup() {
    override fun update(e: AnActionEvent) {
        // Tested with "is", so subtypes of TerraformSection also count.
        e.presentation.isEnabledAndVisible = e.node() is TerraformSection
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
