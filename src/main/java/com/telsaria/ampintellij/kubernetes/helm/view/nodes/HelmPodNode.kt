/*
 * Shows a single Kubernetes pod as a Helm tree node and decides where its details appear based on
 * how many containers it has. When the pod has exactly one container status, counting init
 * containers, the pod node shows details itself and gets a live log tab. When it has more than
 * one, each container becomes a child ContainerStatusNode instead. The anonymous view descriptor
 * builds the tooltip and status icon from the pod status. It starts the log watch when the node is
 * selected and stops it when the node is deselected.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.view.resources.workload.PodWrapper
import com.telsaria.ampintellij.kubernetes.helm.view.tabs.HelmLogWatchTab
import com.telsaria.ampintellij.kubernetes.helm.view.tabs.HelmNodeTab
import com.telsaria.ampintellij.kubernetes.helm.view.tabs.HelmNodeTabManager
import com.intellij.openapi.project.Project
import io.fabric8.kubernetes.api.model.ContainerStatus
import io.fabric8.kubernetes.api.model.Pod
import javax.swing.Icon

class HelmPodNode(val podWrapper: PodWrapper) : HelmResourceNode.Simple<Pod>(podWrapper) {
    /**
     * Init containers count too, so a pod with one app container and one init container has size
     * 2, gets two child nodes and no log tab. With zero statuses the pod shows neither details nor
     * children.
     */
    val containerStatuses: List<ContainerStatus>
            get()= resource.status.containerStatuses + resource.status.initContainerStatuses

    override fun isShowDetails(): Boolean {
        return containerStatuses.size == 1
    }

    override fun getServices(project: Project): MutableList<HelmNode> {
        return  if(containerStatuses.size > 1) {
            containerStatuses.map { ContainerStatusNode(it, resource, kubernetesContext) }.toMutableList()
        } else {
            mutableListOf()
        }
    }

    override fun getViewDescriptor(project: Project): HelmResourceNodeViewDescriptor<Pod> {
        return object : HelmResourceNodeViewDescriptor<Pod>(this, resource) {
            /**
             * Set only by getTabs when there is exactly one container status; otherwise it stays
             * null and the selection handlers do nothing.
             */
            private var logTab: HelmLogWatchTab? = null

            override fun getTabs(tabManager: HelmNodeTabManager): List<HelmNodeTab<*>> {
                val list = mutableListOf<HelmNodeTab<*>>()

                if (containerStatuses.size == 1) {
                    val tab = HelmLogWatchTab(tabManager, node, kubernetesContext) { client ->
                        client.pods().inNamespace(namespace).withName(name).watchLog()
                    }
                    list.add(tab)
                    logTab = tab
                }

                // The log tab is added before the inherited tabs, so it comes first.
                list.addAll(super.getTabs(tabManager))
                return list
            }

            override fun getTooltip(): String? {
                // Only regular containers are checked, and the first waiting one wins; the return
                // inside also leaves getTooltip immediately, skipping the phase text.
                resource.status.containerStatuses.find { it.state.waiting != null }?.also {
                    return "<b>Warning: </b> ${it.state.waiting.reason}<br/>${it.state.waiting.message}"
                }

                // The phase gets ", ready" appended only when the Ready condition's status is the
                // string "True", e.g. "<b>Running, ready</b>".
                var tooltip = resource.status.phase
                if (resource.status.conditions.firstOrNull { it.type == "Ready" }?.status == "True") {
                    tooltip += ", ready"
                }
                return "<b>$tooltip</b>"
            }

            override fun getIcon(baseIcon: Icon): Icon {
                val phase = resource.status.phase

                val wsList = resource.status.containerStatuses.mapNotNull { it.state.waiting }
                val prevErrors = resource.status.containerStatuses.any { it.lastState.terminated?.exitCode != 0 }
                val reasonErrors = wsList.any { it.reason == "ImagePullBackOff" || it.reason == "ErrImagePull" }

                when {
                    // Branches are checked in order: image pull failures or a Failed phase beat
                    // readiness, readiness beats a waiting container, and a waiting container
                    // beats earlier terminations.
                    reasonErrors || phase == "Failed" -> return KubernetesIcons.Resources.podError
                    podWrapper.isReady -> return KubernetesIcons.Resources.podSuccess
                    wsList.isNotEmpty() -> return KubernetesIcons.Resources.podWarning
                    prevErrors -> return KubernetesIcons.Resources.podLoadingWarn
                    else -> return KubernetesIcons.Resources.podLoading
                }
            }

            override fun onNodeSelected(selectedServices: MutableList<Any>) {
                logTab?.also {
                    it.start()
                    // The tab manager may be null, in which case the watch still starts but no tab
                    // is selected.
                    myTabManager?.selectTab("Log")
                }
            }

            override fun onNodeUnselected() {
                logTab?.stop()
            }
        }
    }

}
