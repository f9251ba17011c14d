/*
 * Wraps a StatefulSet for the shared workload base, which lists its pods by label. Only the
 * selector source and the tree node type differ from the base.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources.workload

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmStatefulSetNode
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesCluster
import com.intellij.openapi.project.Project
import io.fabric8.kubernetes.api.model.LabelSelector
import io.fabric8.kubernetes.api.model.apps.StatefulSet

class StatefulSetWrapper(project: Project, resource: StatefulSet, cluster: KubernetesCluster) : WorkloadResourceWrapperBase<StatefulSet>(project, resource, cluster) {
    /**
     * The StatefulSet's spec selector is what loadChildren uses to find its pods.
     */
    override fun getSelector(resource: StatefulSet): LabelSelector = resource.spec.selector

    override fun createViewNode(): HelmStatefulSetNode = HelmStatefulSetNode(this)
}
