/*
 * Opens a running port forward in the browser through the node's openInBrowser. The update method
 * shows the action only when the targeted PortForwardNode reports isActive. The actionPerformed
 * method does not check that state again; it depends on the earlier update having hidden the
 * action.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes.actions.portforward

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.PortForwardNode
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class OpenBrowserPortForwardAction() : AnAction() {

    init {
        templatePresentation.text = "Open In Browser"
        templatePresentation.icon = AllIcons.General.Web
    }
    override fun actionPerformed(e: AnActionEvent) {
        // Returns without effect if the selection no longer holds a PortForwardNode.
        val portForwardNode = ServiceViewActionUtils.getTarget(e, PortForwardNode::class.java) ?: return
        portForwardNode.openInBrowser()
    }

    override fun update(e: AnActionEvent) {
        val portForwardNode = ServiceViewActionUtils.getTarget(e, PortForwardNode::class.java)
        // A stopped forward hides the action; the same condition is used by Copy URL and Stop.
        e.presentation.isEnabledAndVisible = portForwardNode != null && portForwardNode.isActive()
    }
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
