/*
 * Deletes a port-forward node by calling its removePortForward. Unlike the start, stop, copy and
 * open actions, update here checks only that a PortForwardNode is targeted. As a result, delete is
 * offered whether the forward is running or stopped.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes.actions.portforward

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.PortForwardNode
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class DeletePortForwardAction() : AnAction() {
    init {
        templatePresentation.text = "Delete"
        templatePresentation.icon = AllIcons.General.Delete
    }
    override fun actionPerformed(e: AnActionEvent) {
        // If the selection no longer holds a PortForwardNode, the action returns without removing
        // anything.
        val portForwardNode = ServiceViewActionUtils.getTarget(e, PortForwardNode::class.java) ?: return
        portForwardNode.removePortForward()
    }

    override fun update(e: AnActionEvent) {
        val portForwardNode = ServiceViewActionUtils.getTarget(e, PortForwardNode::class.java)
        // There is no isActive condition here, so running forwards can be deleted without being
        // stopped first.
        e.presentation.isEnabledAndVisible = portForwardNode != null
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
