/*
 * Shared base for workloads that select pods by label. loadChildren queries the cluster for
 * matching pods in the wrapper's namespace, and pods reads back the PodWrapper children the
 * namespace holds for this wrapper.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources.workload

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmResourceNode
import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmWorkloadNode
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesCluster
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesResourceWrapper
import com.intellij.openapi.project.Project
import io.fabric8.kubernetes.api.model.HasMetadata
import io.fabric8.kubernetes.api.model.LabelSelector

abstract class WorkloadResourceWrapperBase<T : HasMetadata>(project: Project, resource: T, cluster: KubernetesCluster) : KubernetesResourceWrapper<T>(project, resource, cluster) {
    /**
     * Subclasses supply the selector that loadChildren uses to filter the listed pods.
     */
    abstract fun getSelector(resource: T): LabelSelector
    /**
     * Empty when the wrapper has no namespace.
     */
    open val pods: List<PodWrapper> get() = namespace?.getChildren(this, PodWrapper::class.java).orEmpty()

    override fun loadChildren(): List<HasMetadata> {
        // A fresh client is created for each load and closed by use once the list returns, even if
        // listing throws.
        return cluster.createClient().use { client ->
            client.pods()
                .inNamespace(namespaceName)
                .withLabelSelector(getSelector(resource))
                .list()
                .items
        }
    }

    /**
     * The generic workload node, which subclasses replace with their own node types.
     */
    override fun createViewNode(): HelmResourceNode<T> = HelmWorkloadNode(this)

}
