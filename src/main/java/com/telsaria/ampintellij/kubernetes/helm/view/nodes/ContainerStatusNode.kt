/*
 * Shows one pod container as a leaf in the Helm service tree. Its view descriptor builds a tab
 * that streams that container's log. The stream starts when the node is selected and stops when it
 * is deselected. The node's icon and bracketed label come from whichever container state is set.
 * getTabs must run before selection, because the descriptor stores the log tab in a field that the
 * selection callbacks read.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.view.tabs.HelmLogWatchTab
import com.telsaria.ampintellij.kubernetes.helm.view.tabs.HelmNodeTab
import com.telsaria.ampintellij.kubernetes.helm.view.tabs.HelmNodeTabManager
import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContext
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import io.fabric8.kubernetes.api.model.ContainerStatus
import io.fabric8.kubernetes.api.model.Pod

class ContainerStatusNode(val status: ContainerStatus,
                          val pod: Pod,
                          val kubernetesContext: KubernetesContext) : HelmNode.Leaf {

    override fun getViewDescriptor(project: Project): HelmNodeViewDescriptorBase<ContainerStatusNode> {
        return object : HelmNodeViewDescriptorBase<ContainerStatusNode>(project, this@ContainerStatusNode) {

            /**
             * Stays null until getTabs runs, so selecting the node before then neither starts a
             * stream nor switches tabs.
             */
            private var logTab: HelmLogWatchTab? = null

            override fun getTabs(tabManager: HelmNodeTabManager): List<HelmNodeTab<*>> {
                val resultTabs = ArrayList<HelmNodeTab<*>>()

                // The tab passes in a client, and this lambda opens a log watch for the pod's
                // namespace and name, narrowed to the container named in the status.
                val tab = HelmLogWatchTab(tabManager, node, kubernetesContext) { client ->
                    client.pods()
                            .inNamespace(pod.metadata.namespace)
                            .withName(pod.metadata.name)
                            .inContainer(status.name)
                            .watchLog()
                }
                resultTabs += tab
                logTab = tab
                // The log tab is listed ahead of the base descriptor's tabs.
                resultTabs += super.getTabs(tabManager)

                return resultTabs
            }

            override fun onNodeSelected(selectedServices: MutableList<Any>) {
                if (logTab != null) {
                    logTab?.start()
                    // Selects the tab by the title "Log"; if myTabManager is null, no tab is
                    // selected.
                    myTabManager?.selectTab("Log")
                }
            }

            override fun onNodeUnselected() {
                logTab?.stop()
            }

            override fun updatePresentation(presentation: PresentationData) {
                presentation.presentableText = status.name
                // Only the first non-null state is used. If all three are null, the icon and
                // location string stay unset. Only the waiting and terminated states set a
                // tooltip.
                when {
                    status.state.running != null -> {
                        presentation.setIcon(KubernetesIcons.Container.running)
                        presentation.locationString = "[Running]"
                    }
                    status.state.waiting != null -> {
                        presentation.setIcon(KubernetesIcons.Container.waiting)
                        presentation.locationString = "[Waiting]"
                        // The HTML tooltip shows the reason in bold, a line break, then the
                        // message.
                        presentation.tooltip = "<b>${status.state.waiting.reason}</b><br/>" +
                                "${status.state.waiting.message}"
                    }
                    status.state.terminated != null -> {
                        presentation.setIcon(KubernetesIcons.Container.terminated)
                        presentation.locationString = "[Terminated]"
                        presentation.tooltip = "<b>${status.state.terminated.reason}</b><br/>" +
                                "${status.state.terminated.message}"
                    }
                }
            }

        }
    }

    /**
     * This node always asks for its details to be shown.
     */
    override fun isShowDetails(): Boolean {
        return true
    }
}
