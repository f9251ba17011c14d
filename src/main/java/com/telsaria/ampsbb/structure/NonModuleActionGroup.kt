/*
 * Action group whose enabled and visible state follows the node currently selected in the
 * structure panel.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampintellij.ui.structure.node
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

/**
 * Hidden and disabled when the selected structure node is a [ModuleNode].
 */
class NonModuleActionGroup : DefaultActionGroup() {

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        val descriptor = e.node()

        // If node() yields null, the is-check is false, so the group stays enabled and visible.
        presentation.isEnabledAndVisible = descriptor !is ModuleNode
    }
}
