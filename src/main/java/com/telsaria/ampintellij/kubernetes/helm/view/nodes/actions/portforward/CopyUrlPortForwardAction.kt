/*
 * Copies a port-forward node's url to the clipboard through CopyPasteManager. The update method
 * shows the action only for a PortForwardNode that reports isActive. The actionPerformed method
 * does not check isActive again; it relies on update having hidden the action for stopped
 * forwards.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes.actions.portforward

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.PortForwardNode
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ide.CopyPasteManager

class CopyUrlPortForwardAction() : AnAction() {

    init {
        templatePresentation.text = "Copy URL"
        templatePresentation.icon = AllIcons.Actions.Copy
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Returns without effect if the selection no longer holds a PortForwardNode.
        val resource = ServiceViewActionUtils.getTarget(e, PortForwardNode::class.java) ?: return
        CopyPasteManager.copyTextToClipboard(resource.url)
    }

    override fun update(e: AnActionEvent) {
        val portForwardNode = ServiceViewActionUtils.getTarget(e, PortForwardNode::class.java)
        // Inactive forwards hide the action, the same test used by Open In Browser and Stop, while
        // Start uses the negation.
        e.presentation.isEnabledAndVisible = portForwardNode != null && portForwardNode.isActive()
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
