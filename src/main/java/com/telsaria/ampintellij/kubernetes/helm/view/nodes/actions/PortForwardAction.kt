/*
 * A popup entry, labelled with its port number, that starts a port forward for that port on the
 * given resource wrapper.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes.actions

import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesPortForwardableResourceWrapper
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class PortForwardAction(
    val resourceWrapper: KubernetesPortForwardableResourceWrapper<*>,
    val port: Int
) : AnAction() {
    init {
        templatePresentation.apply {
            text = port.toString()
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The returned state is discarded here, unlike PortForwardNode.startPortForward, which
        // stores it on the node.
        resourceWrapper.startPortForward(port)
    }
}
