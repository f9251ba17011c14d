/*
 * Offers a service-view action that port-forwards the resource behind a selected Helm resource
 * node. It is shown only when that resource is port-forwardable and lists at least one port. When
 * run, it builds one PortForwardAction per port. With several ports it opens a speed-search popup
 * so the user can pick one; with a single port it runs that action directly. The update and
 * actionPerformed methods each repeat the same node lookup and cast, so a change to one must be
 * mirrored in the other.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes.actions

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmResourceNode
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesPortForwardableResourceWrapper
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory

class PortForwardNodeAction :
    AnAction() {
    init {
        templatePresentation.text = "Forward Port"
        templatePresentation.icon = KubernetesIcons.PortForward.portForward
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Returns silently when no HelmResourceNode is targeted or its wrapper is not
        // port-forwardable; the safe cast keeps other resource kinds from throwing
        // ClassCastException.
        val resourceWrapper = ServiceViewActionUtils.getTarget(
            e, HelmResourceNode::class.java)?.resourceWrapper as? KubernetesPortForwardableResourceWrapper<*> ?: return
        val portForwardTargetActions = resourceWrapper.ports
            .map { PortForwardAction(resourceWrapper, it) }

        // For example, three ports give a popup with three entries, while one port skips the popup
        // and forwards at once.
        if (portForwardTargetActions.size > 1) {
            val popup = JBPopupFactory.getInstance().createActionGroupPopup(
                "Port Forward",
                DefaultActionGroup(portForwardTargetActions),
                e.dataContext,
                JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                false,
                null,
            )
            popup.showInBestPositionFor(e.dataContext)
        } else {
            // getOrNull covers an empty port list, which update normally hides, so nothing happens
            // instead of an IndexOutOfBoundsException.
            portForwardTargetActions.getOrNull(0)?.actionPerformed(e)
        }
    }

    override fun update(e: AnActionEvent) {
        // A missing node, a wrapper of another type and an empty port list all end up hiding the
        // action.
        val ports = (ServiceViewActionUtils.getTarget(e, HelmResourceNode::class.java)?.resourceWrapper as? KubernetesPortForwardableResourceWrapper<*>)?.ports ?: emptyList()
        e.presentation.isEnabledAndVisible = ports.isNotEmpty()
    }

    /**
     * BGT runs update on a background thread, so update must not touch Swing components; here it
     * only reads the node.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
