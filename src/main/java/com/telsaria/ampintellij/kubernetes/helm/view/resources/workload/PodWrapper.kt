/*
 * Wraps a Pod as a port-forwardable resource, deriving readiness from its status conditions and
 * forwardable ports from its containers' port declarations. Ports from all containers merge into
 * one set without duplicates, and a port with neither value set is dropped.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources.workload

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmPodNode
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesCluster
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesPortForwardableResourceWrapper
import com.intellij.openapi.project.Project
import io.fabric8.kubernetes.api.model.Pod

class PodWrapper(project: Project, resource: Pod, cluster: KubernetesCluster) : KubernetesPortForwardableResourceWrapper<Pod>(project, resource, cluster) {
    /**
     * Ready only if every condition is "True". A pod with no conditions counts as ready, since all
     * over an empty list is true.
     */
    val isReady: Boolean get() = resource.status.conditions.all { it.status == "True" }

    // Host port when set, otherwise the container port
    override val ports: Set<Int>
        get() = resource.spec.containers.flatMap { container ->
            container.ports.mapNotNull { it.hostPort ?: it.containerPort }
        }.toSet()

    override fun createViewNode(): HelmPodNode = HelmPodNode(this)
}
