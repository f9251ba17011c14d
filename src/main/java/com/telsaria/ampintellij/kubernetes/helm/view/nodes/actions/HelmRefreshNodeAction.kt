/*
 * An action shown only when the service-view selection resolves to a RefreshableNode. Performing
 * it calls refresh on that node, so each node type decides what reloading means.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes.actions

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.RefreshableNode
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class HelmRefreshNodeAction : AnAction() {
    init {
        templatePresentation.apply {
            text = "Refresh"
            icon = AllIcons.Actions.Refresh
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        // When the selection has no refreshable target, the action does nothing.
        val node = ServiceViewActionUtils.getTarget(e, RefreshableNode::class.java) ?: return
        node.refresh()
    }

    override fun update(e: AnActionEvent) {
        val node = ServiceViewActionUtils.getTarget(e, RefreshableNode::class.java)
        // The action is hidden rather than greyed out for nodes that cannot be refreshed.
        e.presentation.isEnabledAndVisible = node != null
    }

    /**
     * BGT makes the platform call update on a background thread instead of the event dispatch
     * thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
