/*
 * Holds one Kubernetes object for the Helm service view, together with the cluster it came from.
 * Its name, namespace, owners and Helm release are all derived from the object's metadata. The
 * held object can be replaced by a newer copy of the same type, and refresh hands the wrapper back
 * to its namespace. The companion factory chooses the concrete wrapper from the object's runtime
 * type.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmResourceNode
import com.telsaria.ampintellij.kubernetes.helm.view.resources.networking.IngressV1BetaWrapper
import com.telsaria.ampintellij.kubernetes.helm.view.resources.networking.IngressV1Wrapper
import com.telsaria.ampintellij.kubernetes.helm.view.resources.networking.IngressWrapper
import com.telsaria.ampintellij.kubernetes.helm.view.resources.networking.ServiceWrapper
import com.telsaria.ampintellij.kubernetes.helm.view.resources.workload.DaemonSetWrapper
import com.telsaria.ampintellij.kubernetes.helm.view.resources.workload.DeploymentWrapper
import com.telsaria.ampintellij.kubernetes.helm.view.resources.workload.PodWrapper
import com.telsaria.ampintellij.kubernetes.helm.view.resources.workload.ReplicaSetWrapper
import com.telsaria.ampintellij.kubernetes.helm.view.resources.workload.StatefulSetWrapper
import com.telsaria.ampintellij.kubernetes.helm.view.resources.workload.WorkloadResourceWrapperBase
import com.intellij.openapi.project.Project

import io.fabric8.kubernetes.api.model.HasMetadata
import io.fabric8.kubernetes.api.model.LabelSelector
import io.fabric8.kubernetes.api.model.Pod
import io.fabric8.kubernetes.api.model.Service
import io.fabric8.kubernetes.api.model.apps.DaemonSet
import io.fabric8.kubernetes.api.model.apps.Deployment
import io.fabric8.kubernetes.api.model.apps.ReplicaSet
import io.fabric8.kubernetes.api.model.apps.StatefulSet
import io.fabric8.kubernetes.api.model.batch.v1.CronJob
import io.fabric8.kubernetes.api.model.batch.v1.Job
import io.fabric8.kubernetes.api.model.extensions.Ingress

abstract class KubernetesResourceWrapper<T : HasMetadata>(project: Project, initialResource: T, val cluster: KubernetesCluster) : ResourceBase<HelmResourceNode<T>>(project) {
    /**
     * This is private and mutable so that only setResource can replace it; every derived property
     * reads the current value.
     */
    private var myResource: T = initialResource
    val resource: T
        get() = myResource

    val name: String?
        get() = resource.metadata.name
    val namespaceName: String?
        get() = resource.metadata.namespace
    val namespace: KubernetesNamespace?
        get() = namespaceName?.let { cluster.getNamespace(it) }
    val uid: String?
        get() = resource.metadata.uid

    /**
     * Each owner reference is resolved by uid within this resource's namespace. References not
     * found there are dropped, and the list is empty when the namespace cannot be resolved.
     */
    protected val owners: List<KubernetesResourceWrapper<*>>
        get() = resource.metadata.ownerReferences.mapNotNull { namespace?.getResourceByUid(it.uid) }

    // Falls back to the first owner that belongs to a Helm release
    val helmReleaseId: String?
        get() {
            // The object's own annotations are checked first, so they take precedence over
            // anything inherited from owners.
            val releaseName = resource.metadata.annotations["meta.helm.sh/release-name"]
            val releaseNamespace = resource.metadata.annotations["meta.helm.sh/release-namespace"]
            val releaseId: String? = HelmReleaseWrapper.id(releaseName, releaseNamespace)
            if (releaseId == null) {
                // This is recursive, because each owner applies the same rule. For example, a Pod
                // without annotations owned by an unannotated ReplicaSet, which is itself owned by
                // an annotated Deployment, gets the Deployment's release id.
                return owners.firstNotNullOfOrNull { it.helmReleaseId }
            }
            return releaseId
        }

    val helmRelease: HelmReleaseWrapper?
        get() = cluster.getHelmRelease(helmReleaseId)

    /**
     * The update is accepted only if it is an instance of the current resource's runtime class.
     * For example, a DeploymentWrapper given a Pod keeps its old Deployment and reports no error.
     */
    fun setResource(updatedResource: HasMetadata) {
        val resourceClass = resource.javaClass
        if (resourceClass.isAssignableFrom(updatedResource.javaClass)) {
            myResource = resourceClass.cast(updatedResource)
        }
    }

    /**
     * This is open so that subclasses can return dependent objects; the base returns none.
     */
    open fun loadChildren(): List<HasMetadata> {
        return emptyList()
    }

    /**
     * This does not call refreshView directly; it asks the owning namespace to refresh this
     * wrapper. It does nothing when the namespace cannot be resolved.
     */
    override fun refresh() {
        namespace?.refreshResource(this, true)
    }

    companion object {
        /**
         * Jobs and CronJobs get anonymous workload wrappers that only supply their label selector.
         * Each Ingress API version has its own wrapper, and any other kind falls back to a simple
         * leaf wrapper.
         */
        fun create(project: Project, resource: HasMetadata, cluster: KubernetesCluster): KubernetesResourceWrapper<*> {
            return when (resource) {
                is Deployment -> DeploymentWrapper(project, resource, cluster)
                is StatefulSet -> StatefulSetWrapper(project, resource, cluster)
                is DaemonSet -> DaemonSetWrapper(project, resource, cluster)
                is ReplicaSet -> ReplicaSetWrapper(project, resource, cluster)
                is Pod -> PodWrapper(project, resource, cluster)
                is Job -> object : WorkloadResourceWrapperBase<Job>(project, resource, cluster) {
                    override fun getSelector(resource: Job): LabelSelector {
                        return resource.spec.selector
                    }
                }
                is CronJob -> object : WorkloadResourceWrapperBase<CronJob>(project, resource, cluster) {
                    override fun getSelector(resource: CronJob): LabelSelector {
                        // A CronJob spec has no selector of its own, so the selector from its job
                        // template's spec is used.
                        return resource.spec.jobTemplate.spec.selector
                    }
                }
                is Service -> ServiceWrapper(project, resource, cluster)
                is Ingress -> IngressWrapper(project, resource, cluster)
                is io.fabric8.kubernetes.api.model.networking.v1.Ingress -> IngressV1Wrapper(project, resource, cluster)
                is io.fabric8.kubernetes.api.model.networking.v1beta1.Ingress -> IngressV1BetaWrapper(project, resource, cluster)
                else -> KubernetesSimpleResourceWrapper(project, resource, cluster)
            }
        }
    }
}
