/*
 * A leaf node for one port forward of a forwardable resource, showing the resource name, the local
 * and remote ports, and an icon that reflects whether the shared port-forward manager reports its
 * state as active. The state is mutable: starting a forward replaces it with the state the wrapper
 * returns, while stopping and removing hand the current state to the manager. Stopping publishes a
 * service-changed event so the view redraws this node. Removing also drops the stored state and
 * asks the owning release to rebuild its port-forwarding view.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.view.HelmServiceViewContributor
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesPortForwardableResourceWrapper
import com.telsaria.ampintellij.kubernetes.runtime.KubernetesPortForwardManager
import com.telsaria.ampintellij.kubernetes.runtime.KubernetesPortForwardState
import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.ide.BrowserUtil
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

class PortForwardNode(
    val resourceWrapper: KubernetesPortForwardableResourceWrapper<*>,
    var state: KubernetesPortForwardState
) : HelmNode.Leaf {
    override fun getViewDescriptor(project: Project): HelmNodeViewDescriptorBase<PortForwardNode> {
        return object : HelmNodeViewDescriptorBase<PortForwardNode>(project, this) {
            override fun updatePresentation(presentation: PresentationData) {
                presentation.presentableText = resourceWrapper.name
                val localPort = state.localPort
                val remotePort = state.remotePort
                // For a local port of 8080 forwarded to remote port 80, this shows "8080 -> 80".
                presentation.locationString = "$localPort -> $remotePort"
                // The icon is chosen again on every presentation update, so it follows whatever
                // the manager reports at that moment.
                presentation.icon =
                    if (isActive()) KubernetesIcons.PortForward.activePortForward
                    else KubernetesIcons.PortForward.disabledPortForward
            }
        }
    }

    fun isActive(): Boolean {
        return KubernetesPortForwardManager.getInstance().isActive(state)
    }

    val url: String
        get() {
            val schema = if (state.useHttps) {
                "https"
            } else {
                "http"
            }
            return "$schema://localhost:${state.localPort}"
        }

    fun openInBrowser() {
        BrowserUtil.open(url)
    }

    override fun getServices(project: Project?): MutableList<HelmNode> {
        return super.getServices(project)
    }

    override fun getServiceDescriptor(project: Project?, service: HelmNode?): ServiceViewDescriptor {
        return super.getServiceDescriptor(project, service)
    }

    override fun isShowDetails(): Boolean {
        return super.isShowDetails()
    }

    fun startPortForward() {
        // When the wrapper returns null, the old state is kept, so the node keeps showing its
        // previous ports.
        resourceWrapper.startPortForward(state.remotePort)?.let {
            state = it
        }
    }

    fun stopPortForward() {
        val instance = KubernetesPortForwardManager.getInstance()
        instance.stopPortForward(state)
        // The event names this node and the contributor class, so the service view refreshes just
        // this entry and its icon turns to the disabled one.
        ApplicationManager.getApplication().messageBus.syncPublisher(ServiceEventListener.TOPIC).handle(
            ServiceEventListener.ServiceEvent.createEvent(
                ServiceEventListener.EventType.SERVICE_CHANGED,
                this,
                HelmServiceViewContributor::class.java
            )
        )
    }

    fun removePortForward() {
        // With removeState set, the manager also discards the state, and refreshing the release
        // view removes this node. When helmRelease is null, no refresh happens.
        KubernetesPortForwardManager.getInstance().stopPortForward(state, removeState = true)
        resourceWrapper.helmRelease?.refreshPortForwardingView()
    }
}
