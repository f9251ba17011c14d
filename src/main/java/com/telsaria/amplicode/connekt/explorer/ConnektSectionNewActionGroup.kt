/*
 * Action group that is enabled and visible only when the event's tree node is a ConnektSection.
 * Because ActionUpdateThread.BGT is requested, update runs on a background thread, so it only
 * reads the event.
 */
package com.telsaria.amplicode.connekt.explorer

import com.telsaria.ampintellij.ui.structure.node
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class ConnektSectionNewActionGroup : DefaultActionGroup() {

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        val node: NodeDescriptor<*>? = e.node()
        presentation.isEnabledAndVisible = node is ConnektSection
    }
}
