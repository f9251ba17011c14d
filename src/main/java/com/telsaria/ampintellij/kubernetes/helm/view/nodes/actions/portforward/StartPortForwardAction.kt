/*
 * Starts a stopped port forward by calling the node's startPortForward. The update method shows
 * the action only when the targeted PortForwardNode is not active. This is the exact negation of
 * Stop's condition, so for any targeted node exactly one of Start and Stop is visible.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes.actions.portforward

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.PortForwardNode
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class StartPortForwardAction() : AnAction() {

    init {
        templatePresentation.text = "Start"
        templatePresentation.icon = AllIcons.Actions.Execute
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Returns without effect if the selection no longer holds a PortForwardNode.
        val portForwardNode = ServiceViewActionUtils.getTarget(e, PortForwardNode::class.java) ?: return
        portForwardNode.startPortForward()
    }

    override fun update(e: AnActionEvent) {
        val portForwardNode = ServiceViewActionUtils.getTarget(e, PortForwardNode::class.java)
        // The isActive test is negated here, so an already running forward never offers Start.
        e.presentation.isEnabledAndVisible = portForwardNode != null && !portForwardNode.isActive()
    }
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
