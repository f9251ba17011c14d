/*
 * Groups a Helm release's active port forwards under one "Port Forwarding" node in the service
 * view. It keeps only the release's port-forwardable resource wrappers and asks the port-forward
 * state component for each wrapper's forwards. It then caches one PortForwardNode per forward in a
 * list that serves as this node's children. The list is built once on construction. Refresh
 * rebuilds it and then publishes a structure-changed service event so the view reads the children
 * again.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.view.HelmServiceViewContributor
import com.telsaria.ampintellij.kubernetes.helm.view.resources.HelmReleaseWrapper
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesPortForwardableResourceWrapper
import com.telsaria.ampintellij.kubernetes.runtime.KubernetesPortForwardsStateComponent
import com.intellij.execution.services.ServiceEventListener
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

internal class HelmReleasePortForwardsNode(
    private val releaseWrapper: HelmReleaseWrapper
) : HelmNode, RefreshableNode {
    /**
     * Cached child nodes, rebuilt only by refreshNodes; getServices hands out this same list
     * instance, so callers see each rebuild.
     */
    private val myPortForwardNodes = mutableListOf<HelmNode>()

    init {
        refreshNodes()
    }

    private fun refreshNodes() {
        // Clearing first stops forwards that no longer exist from staying in the list after a
        // rebuild.
        myPortForwardNodes.clear()
        // A wrapper with no recorded forwards adds nothing, so the list length equals the total
        // forward count across all wrappers.
        myPortForwardNodes += releaseWrapper.getResources()
            .filterIsInstance<KubernetesPortForwardableResourceWrapper<*>>()
            .flatMap { wrapper ->
                KubernetesPortForwardsStateComponent.getInstance()
                            .getPortForwardStates(wrapper.cluster, wrapper.resource)
                            .map { PortForwardNode(wrapper, it) }
            }
    }

    override fun getViewDescriptor(project: Project): HelmNodeViewDescriptorBase<HelmReleasePortForwardsNode> {
        return object : HelmNodeViewDescriptorBase<HelmReleasePortForwardsNode>(project, this) {
            override fun updatePresentation(presentation: PresentationData) {
                presentation.presentableText = "Port Forwarding"
                presentation.icon = KubernetesIcons.PortForward.portForward
            }

            override fun isVisible(): Boolean {
                // The node hides itself when no forwards exist, for example when every
                // port-forwardable resource in the release has zero states.
                return myPortForwardNodes.isNotEmpty()
            }
        }
    }

    override fun getServices(project: Project): List<HelmNode> {
        return myPortForwardNodes
    }

    override fun refresh() {
        refreshNodes()
        // The event is published only after the list is rebuilt, so the view re-reads the new
        // children rather than the old ones.
        ApplicationManager.getApplication().messageBus
            .syncPublisher(ServiceEventListener.TOPIC)
            .handle(ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_STRUCTURE_CHANGED, this, HelmServiceViewContributor::class.java))
    }
}
