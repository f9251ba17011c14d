/*
 * Keeps an application-wide, saved list of port-forward records and answers lookups over it by
 * cluster name, namespace and target resource. The lookups treat a record as a pod forward when it
 * names a pod and has no service name, and as a service forward when it has a service name. New
 * records enter the shared list through createPortForwardState, which appends them directly to the
 * saved state.
 */
package com.telsaria.ampintellij.kubernetes.runtime

import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesCluster
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import io.fabric8.kubernetes.api.model.HasMetadata
import io.fabric8.kubernetes.api.model.Pod
import java.util.UUID

@Service(Service.Level.APP)
@State(name = "KubernetesPortForwardsState", storages = [Storage("amplicode-kubernetes.xml")], category = SettingsCategory.PLUGINS)
class KubernetesPortForwardsStateComponent :
    SimplePersistentStateComponent<KubernetesPortForwardsState>(KubernetesPortForwardsState()) {

    companion object {
        @JvmStatic
        fun getInstance(): KubernetesPortForwardsStateComponent {
            // Returns the single application-level instance registered through the @Service
            // annotation.
            return ApplicationManager.getApplication().getService(KubernetesPortForwardsStateComponent::class.java)
        }
    }

    /**
     * Returns the resource's records on every remote port. A Pod matches records with its name and
     * no service name, so service records carrying this pod's name are excluded. A Service matches
     * by service name alone. Any other kind matches nothing, because both alternatives of the
     * or-clause require the kind to be Pod or Service.
     */
    fun getPortForwardStates(cluster: KubernetesCluster, resource: HasMetadata): List<KubernetesPortForwardState> {
        return state.portForwards.filter { portForwardState ->
            portForwardState.cluster == cluster.name
                    && portForwardState.namespace == resource.metadata.namespace
                    && (resource.kind == "Pod" && portForwardState.podName == resource.metadata.name
                    && portForwardState.serviceName.isNullOrEmpty()
                    || resource.kind == "Service" && portForwardState.serviceName == resource.metadata.name)
        }
    }

    /**
     * Pod forwards in a namespace are the records that name a pod and have a null or empty service
     * name.
     */
    fun getPodPortForwards(cluster: KubernetesCluster, namespace: String): List<KubernetesPortForwardState> {
        return state.portForwards.filter { portForwardState ->
            portForwardState.cluster == cluster.name
                    && portForwardState.namespace == namespace
                    && portForwardState.serviceName.isNullOrEmpty()
                    && !portForwardState.podName.isNullOrEmpty()
        }
    }

    /**
     * Service forwards in a namespace are recognized only by a non-empty service name, whatever
     * their pod name.
     */
    fun getServicePortForwards(cluster: KubernetesCluster, namespace: String): List<KubernetesPortForwardState> {
        return state.portForwards.filter { portForwardState ->
            portForwardState.cluster == cluster.name
                    && portForwardState.namespace == namespace
                    && !portForwardState.serviceName.isNullOrEmpty()
        }
    }

    /**
     * Service records created by createPortForwardState leave podName unset, so they match here
     * only once a pod name has been set on them.
     */
    fun getServicePortForwardsForPod(cluster: KubernetesCluster, pod: Pod): List<KubernetesPortForwardState> {
        return state.portForwards.filter { portForwardState ->
            portForwardState.cluster == cluster.name
                    && portForwardState.namespace == pod.metadata.namespace
                    && !portForwardState.serviceName.isNullOrEmpty()
                    && portForwardState.podName == pod.metadata.name
        }
    }

    /**
     * Uses the same matching as getPortForwardStates plus an exact remote port, and returns the
     * first match in list order, or null. For example, pod records on 8080 and 9090 queried with
     * 9090 return the second.
     */
    fun getPortForwardState(
        cluster: KubernetesCluster,
        resource: HasMetadata,
        remotePort: Int,
    ): KubernetesPortForwardState? {
        return state.portForwards.firstOrNull { portForwardState ->
            portForwardState.cluster == cluster.name
                    && portForwardState.namespace == resource.metadata.namespace
                    && portForwardState.remotePort == remotePort
                    && (resource.kind == "Pod" && portForwardState.podName == resource.metadata.name
                    && portForwardState.serviceName.isNullOrEmpty()
                    || resource.kind == "Service" && portForwardState.serviceName == resource.metadata.name)
        }
    }

    /**
     * Adds a record under a fresh random UUID without checking for an existing one. Calling it
     * twice for the same resource and port leaves two matching records, and getPortForwardState
     * then returns the earlier one.
     */
    fun createPortForwardState(
        cluster: KubernetesCluster,
        resource: HasMetadata,
        remotePort: Int,
    ): KubernetesPortForwardState? {
        val portForwardState = KubernetesPortForwardState().apply {
            this.id = UUID.randomUUID().toString()
            this.cluster = cluster.name
            this.namespace = resource.metadata.namespace
            this.remotePort = remotePort
            // The return inside apply exits createPortForwardState itself. A resource that is
            // neither a Pod nor a Service therefore yields null, and nothing is added to the list.
            when (resource.kind) {
                "Pod" -> this.podName = resource.metadata.name
                "Service" -> this.serviceName = resource.metadata.name
                else -> return null
            }
        }
        state.portForwards.add(portForwardState)
        // localPort keeps its default, and useHttps and stopped stay false, until the caller sets
        // them on the returned object.
        return portForwardState
    }
}
