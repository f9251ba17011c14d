package com.telsaria.ampjpb.ui.toolwindow.structure.action

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class StructureNewGroupNoSeparator : DefaultActionGroup("New", loadActions()) {

    override fun update(e: AnActionEvent) {
        super.update(e)
        // Set after super.update so the group disappears when none of its loaded actions is
        // visible.
        e.presentation.isHideGroupIfEmpty = true
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
