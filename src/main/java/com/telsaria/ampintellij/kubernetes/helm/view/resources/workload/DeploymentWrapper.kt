/*
 * Wraps a Deployment whose children are ReplicaSets rather than pods. loadChildren fetches them
 * from the cluster by the Deployment's selector, and pods are then gathered through those
 * ReplicaSets as read back from the namespace.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources.workload

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmDeploymentNode
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesCluster
import com.intellij.openapi.project.Project
import io.fabric8.kubernetes.api.model.HasMetadata
import io.fabric8.kubernetes.api.model.LabelSelector
import io.fabric8.kubernetes.api.model.apps.Deployment

class DeploymentWrapper(project: Project, resource: Deployment, cluster: KubernetesCluster) : WorkloadResourceWrapperBase<Deployment>(project, resource, cluster) {
    val revisions: List<ReplicaSetWrapper> get() = namespace?.getChildren(this, ReplicaSetWrapper::class.java).orEmpty()
    /**
     * Pods come through the revisions, so a Deployment lists the pods of every ReplicaSet it owns,
     * old and current alike.
     */
    override val pods: List<PodWrapper> get() = revisions.flatMap { it.pods }
    /**
     * Null when the revision annotation is absent or not a whole number.
     */
    val currentRevision: Int? get() = resource.metadata.annotations["deployment.kubernetes.io/revision"]?.toIntOrNull()

    override fun loadChildren(): List<HasMetadata> = cluster.createClient().use { client ->
        client.apps().replicaSets()
            .inNamespace(namespaceName)
            .withLabelSelector(getSelector(resource))
            .list()
            .items
    }

    override fun getSelector(resource: Deployment): LabelSelector = resource.spec.selector

    override fun createViewNode(): HelmDeploymentNode = HelmDeploymentNode(this)
}
