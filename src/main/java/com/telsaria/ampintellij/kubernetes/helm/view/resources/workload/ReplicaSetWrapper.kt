/*
 * Wraps a ReplicaSet and links it to its owning Deployment wrapper, so it can tell whether its
 * revision annotation matches the one the Deployment currently records.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources.workload

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmReplicaSetNode
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesCluster
import com.intellij.openapi.project.Project
import io.fabric8.kubernetes.api.model.LabelSelector
import io.fabric8.kubernetes.api.model.apps.ReplicaSet

class ReplicaSetWrapper(project: Project, resource: ReplicaSet, cluster: KubernetesCluster) : WorkloadResourceWrapperBase<ReplicaSet>(project, resource, cluster) {
    /**
     * Resolved once at construction from the first owner reference of kind Deployment, looked up
     * by uid in the namespace. It is null when there is no namespace or no such reference, or the
     * match isn't a DeploymentWrapper.
     */
    val deployment: DeploymentWrapper? = resource.metadata.ownerReferences.firstOrNull { it.kind == "Deployment" }?.uid?.let { namespace?.getResourceByUid(it) } as? DeploymentWrapper
    /**
     * A missing or non-numeric annotation reads as revision 0.
     */
    val revision: Int get() = resource.metadata.annotations["deployment.kubernetes.io/revision"]?.toIntOrNull() ?: 0
    /**
     * For example, revision 3 with the Deployment annotated "3" is latest. With no Deployment or a
     * null current revision the result is false.
     */
    val isLatest: Boolean get() = deployment?.let { deployment -> revision == deployment.currentRevision } ?: false

    override fun getSelector(resource: ReplicaSet): LabelSelector = resource.spec.selector

    override fun createViewNode(): HelmReplicaSetNode = HelmReplicaSetNode(this)
}
