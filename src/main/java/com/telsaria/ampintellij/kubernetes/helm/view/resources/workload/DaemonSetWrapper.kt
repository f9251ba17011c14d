/*
 * Wraps a DaemonSet so the shared workload base can list its pods by the DaemonSet's own spec
 * selector. It shows the DaemonSet in the tree as a HelmDaemonSetNode instead of the generic
 * workload node.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources.workload

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmDaemonSetNode
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesCluster
import com.intellij.openapi.project.Project
import io.fabric8.kubernetes.api.model.LabelSelector
import io.fabric8.kubernetes.api.model.apps.DaemonSet

class DaemonSetWrapper(project: Project, resource: DaemonSet, cluster: KubernetesCluster) : WorkloadResourceWrapperBase<DaemonSet>(project, resource, cluster) {
    override fun getSelector(resource: DaemonSet): LabelSelector = resource.spec.selector

    override fun createViewNode(): HelmDaemonSetNode = HelmDaemonSetNode(this)
}
