/*
 * Stops a running port forward by calling the node's stopPortForward. The update method shows the
 * action only while the targeted PortForwardNode reports isActive. Together with Start's negated
 * test, this makes the two actions swap places as the forward's state changes.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes.actions.portforward

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.PortForwardNode
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class StopPortForwardAction() : AnAction() {

    init {
        templatePresentation.text = "Stop"
        templatePresentation.icon = AllIcons.Run.Stop
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Returns without effect if the selection no longer holds a PortForwardNode.
        val portForwardNode = ServiceViewActionUtils.getTarget(e, PortForwardNode::class.java) ?: return
        portForwardNode.stopPortForward()
    }

    override fun update(e: AnActionEvent) {
        val portForwardNode = ServiceViewActionUtils.getTarget(e, PortForwardNode::class.java)
        // An inactive forward hides Stop, leaving Start as the visible choice for that node.
        e.presentation.isEnabledAndVisible = portForwardNode != null && portForwardNode.isActive()
    }
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
