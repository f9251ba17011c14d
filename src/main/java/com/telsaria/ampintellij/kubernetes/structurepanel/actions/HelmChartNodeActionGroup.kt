/*
 * Context-menu action group for Helm chart nodes: it is visible and enabled exactly when
 * isNodeContextMenu returns true for HelmChartNode.
 */
package com.telsaria.ampintellij.kubernetes.structurepanel.actions

import com.telsaria.ampdepl.action.isNodeContextMenu
import com.telsaria.ampintellij.kubernetes.structurepanel.HelmChartNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class HelmChartNodeActionGroup : DefaultActionGroup() {
    override fun update(e: AnActionEvent) {
        super.update(e)
        val presentation = e.presentation
        presentation.isEnabledAndVisible = e.isNodeContextMenu(HelmChartNode::class)
    }

    /**
     * Update is run on a background thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
