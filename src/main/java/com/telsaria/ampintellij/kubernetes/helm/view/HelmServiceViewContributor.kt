/*
 * Supplies the Helm group of the IDE Services view: its children are one node per cluster loaded
 * by KubernetesClustersService, followed by one shared console node. The companion gives static
 * entry points: refresh makes the view re-query getServices, activateConsole selects the console
 * node, and getInstance finds the registered root contributor. Cluster nodes are built with
 * getViewNode(this), so each receives this contributor.
 */
package com.telsaria.ampintellij.kubernetes.helm.view

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmConsoleNode
import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmKubernetesClusterNode
import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmNode
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesClustersService
import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewManager
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

class HelmServiceViewContributor : ServiceViewContributor<HelmNode>, HelmNode {
    companion object {
        fun activateConsole(project: Project) {
            // Selects the shared HELM_CONSOLE instance, so the same object getServices returns is
            // found, and activates and focuses the view.
            ServiceViewManager.getInstance(project)
                .select(HELM_CONSOLE, HelmServiceViewContributor::class.java, true, true)
        }

        fun getInstance(): HelmServiceViewContributor? {
            return ServiceViewContributor.findRootContributor(HelmServiceViewContributor::class.java)?.let {
                // The root contributor for this class is expected to be this type, so a mismatch
                // fails with a cast exception, not null.
                it as HelmServiceViewContributor
            }
        }

        fun refresh() {
            // A reset event for this contributor class makes the Services view discard its
            // children and call getServices again; syncPublisher delivers it to listeners on the
            // calling thread.
            ApplicationManager.getApplication().messageBus
                .syncPublisher(ServiceEventListener.TOPIC)
                .handle(ServiceEventListener.ServiceEvent.createResetEvent(HelmServiceViewContributor::class.java))
        }

        /**
         * A single shared console node keeps the same identity across getServices calls, so
         * select() can find it.
         */
        private val HELM_CONSOLE = HelmConsoleNode()
    }

    override fun getViewDescriptor(project: Project): SimpleServiceViewDescriptor {
        return SimpleServiceViewDescriptor(
            "Helm",
            KubernetesIcons.Helm.helm
        )
    }

    /**
     * The console is appended after the clusters, so it is always last, and an empty cluster list
     * yields only the console.
     */
    override fun getServices(project: Project): List<HelmNode> =
        KubernetesClustersService.getInstance(project).loadClusters().map { it.getViewNode(this) } + listOf(HELM_CONSOLE)

    /**
     * Returns null when no loaded cluster matches both the kubeconfig path and the context.
     */
    fun findClusterNode(project: Project, kubeconfigPath: String, context: String): HelmKubernetesClusterNode? {
        return KubernetesClustersService.getInstance(project).findCluster(kubeconfigPath, context)
            ?.let { it.getViewNode(this) }
    }

    override fun getServiceDescriptor(project: Project, service: HelmNode): ServiceViewDescriptor =
        service.getViewDescriptor(project)

    /**
     * Uses the HelmNode implementation of this flag.
     */
    override fun isShowDetails(): Boolean = super<HelmNode>.isShowDetails()
}
