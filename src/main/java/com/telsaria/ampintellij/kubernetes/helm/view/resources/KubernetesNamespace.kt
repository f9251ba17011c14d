/*
 * Keeps an in-memory model of one Kubernetes namespace's resources for a Helm service view, keyed
 * by each resource's metadata uid. A full load lists every supported or CRD-defined kind in
 * parallel through one client, then merges the results into the wrapper map, records
 * parent-to-child links from owner references and drops entries that no longer appear. Pod events
 * from the application message bus update single pods between loads and refresh the chain of
 * owners above them. Every wrapper is registered as a Disposer child of the namespace, so
 * disposing the namespace also disposes all wrappers and ends the pod subscription.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmNode
import com.telsaria.ampintellij.kubernetes.runtime.KubernetesPodListener
import com.telsaria.ampintellij.kubernetes.runtime.KubernetesPortForwardManager
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.application
import com.intellij.util.asSafely
import io.fabric8.kubernetes.api.model.HasMetadata
import io.fabric8.kubernetes.api.model.KubernetesResourceList
import io.fabric8.kubernetes.api.model.Pod
import io.fabric8.kubernetes.client.ApiVisitor
import io.fabric8.kubernetes.client.dsl.NonNamespaceOperation
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class KubernetesNamespace(
    project: Project,
    val name: String,
    val cluster: KubernetesCluster
) : ResourceWithChildrenBase<HelmNode>(project), Disposable {

    companion object {

        /**
         * Only these kinds are listed, plus any kind that a CustomResourceDefinition in the
         * cluster declares.
         */
        val supportedResourceKinds = listOf(
            "Pod",
            "Deployment",
            "DaemonSet",
            "StatefulSet",
            "ReplicaSet",
            "ReplicationController",
            "Job",
            "CronJob",
            "Service",
            "Endpoints",
            "Ingress",
            "IngressClass",
            "ConfigMap",
            "Secret",
            "HorizontalPodAutoscaler",
            "PodDisruptionBudget",
            "PersistentVolumeClaim",
            "PersistentVolume",
            "StorageClass",
            "ServiceAccount",
            "Role",
            "RoleBinding",
            "ClusterRole",
            "ClusterRoleBinding"
        )
    }

    /**
     * Maps uid to wrapper; the single source that child lookups resolve against.
     */
    private val myResources = mutableMapOf<String, KubernetesResourceWrapper<*>>()
    /**
     * Keyed by kind; holds the highest numeric resourceVersion string seen for that kind.
     */
    private val myResourceVersions = mutableMapOf<String, String>()
    /**
     * Maps an owner uid to the uids that name it in ownerReferences; entries can outlive removed
     * resources, which is why lookups go through mapNotNull.
     */
    private val myResourceChildren = mutableMapOf<String, MutableSet<String>>()

    /**
     * A live view of the map's values, so it reflects later additions and removals.
     */
    val resources: Collection<KubernetesResourceWrapper<*>> get() = myResources.values

    init {
        // Connecting with this as parent disconnects the subscription when the namespace is
        // disposed.
        application.messageBus.connect(this).apply {
            subscribe(KubernetesPodListener.TOPIC, object : KubernetesPodListener.Adapter() {
                override fun podAdded(pod: Pod, cluster: KubernetesCluster) {
                    if (isFromCurrentNamespace(pod, cluster)) {
                        updatePod(pod)
                    }
                }

                // A modification is handled exactly like an addition: the existing wrapper is
                // updated in place.
                override fun podModified(pod: Pod, cluster: KubernetesCluster) {
                    podAdded(pod, cluster)
                }

                // The deleted uid stays in its owners' child sets, but getChildren skips it
                // because it is no longer in myResources.
                override fun podDeleted(pod: Pod, cluster: KubernetesCluster) {
                    if (isFromCurrentNamespace(pod, cluster)) {
                        removeResource(pod.metadata.uid)
                    }
                }
            })
        }
    }

    private fun isFromCurrentNamespace(pod: Pod, cluster: KubernetesCluster): Boolean {
        return cluster == this.cluster && pod.metadata.namespace == this.name
    }

    override suspend fun doLoadChildren() {
        val lists = doLoadResources()
        // Skips the merge if the namespace was disposed while the lists were loading.
        if (isDisposed) return
        // Items without a uid are dropped; if two items share a uid, associateBy keeps the last
        // one.
        val loadedResources = lists
            .flatMap { it.items }
            .filter { it.metadata.uid != null }
            .associateBy { it.metadata.uid }
        updateResources(loadedResources)
        // Port forwards start only after the model holds the freshly loaded resources.
        KubernetesPortForwardManager.getInstance().startAllInNamespace(cluster, name)
    }

    fun getChildren(wrapper: KubernetesResourceWrapper<*>): List<KubernetesResourceWrapper<*>> {
        val children = myResourceChildren[wrapper.uid] ?: emptyList()
        return children.mapNotNull { myResources[it] }
    }

    /**
     * Resolves the child uids like the untyped overload, then keeps only wrappers whose runtime
     * class is T or a subclass of it.
     */
    fun <T : KubernetesResourceWrapper<*>> getChildren(wrapper: KubernetesResourceWrapper<*>, wrapperClass: Class<T>): List<T> {
        val children = myResourceChildren[wrapper.uid] ?: emptyList()
        return children.mapNotNull { myResources[it] }.filter { wrapperClass.isAssignableFrom(it::class.java) }.map { wrapperClass.cast(it) }
    }

    inline fun <reified T : KubernetesResourceWrapper<*>> getChildrenOf(wrapper: KubernetesResourceWrapper<*>): List<T> {
        return getChildren(wrapper, T::class.java)
    }

    /**
     * Runs in the background; a null result from the cluster means the resource is gone, so it is
     * removed and its Helm release view is refreshed.
     */
    fun refreshResource(resourceWrapper: KubernetesResourceWrapper<*>, withChildren: Boolean = true) {
        myCoroutineScope.launch {
            val updatedResource = withBackgroundProgress(project, "Updating data from Kubernetes cluster") {
                cluster.createClient().use { client ->
                    client.resource(resourceWrapper.resource).get()
                }
            }
            if (updatedResource != null) {
                resourceWrapper.setResource(updatedResource)
                if (withChildren && !resourceWrapper.isLeaf()) {
                    refreshChildren(resourceWrapper)
                }
                resourceWrapper.refreshView()
            } else {
                val helmRelease = resourceWrapper.helmRelease
                resourceWrapper.uid?.let { removeResource(it) }
                helmRelease?.refreshView(true)
            }
        }
    }

    /**
     * Recurses down the owner graph; passing the parent uid makes updateResources remove only that
     * parent's children that no longer appear.
     */
    private fun refreshChildren(resourceWrapper: KubernetesResourceWrapper<*>) {
        val children = resourceWrapper.loadChildren().filter { it.metadata.uid != null }.associateBy { it.metadata.uid }
        val childWrappers = updateResources(children, resourceWrapper.uid)
        childWrappers.forEach {
            refreshChildren(it)
        }
    }

    private fun updateResources(
        resources: Map<String, HasMetadata>,
        parentResourceUid: String? = null
    ): List<KubernetesResourceWrapper<*>> {
        resources.forEach { (uid, resource) ->
            if (myResources.containsKey(uid)) {
                myResources[uid]?.setResource(resource)
            } else {
                myResources[uid] = createResourceWrapper(resource)
            }
            // add info about parent-children links
            resource.metadata.ownerReferences.forEach { ownerReference ->
                myResourceChildren.getOrPut(ownerReference.uid) { mutableSetOf() }.add(uid)
            }
            // A missing or non-numeric version counts as 0. Example: stored "120", incoming "118"
            // keeps "120"; incoming "125" replaces it.
            val resourceVersion = resource.metadata.resourceVersion?.toLongOrNull() ?: 0
            val version = myResourceVersions[resource.kind]?.toLongOrNull() ?: 0
            if (resourceVersion > version) myResourceVersions[resource.kind] = resource.metadata.resourceVersion
        }
        val updatedHolders = resources.keys.mapNotNull { myResources[it] }
        // On a full load every known uid is a candidate. Example: known {a,b,c}, loaded {a,c,d}
        // gives keys {a,b,c,d} after the loop, so only b is removed.
        val prevResourceIds: Collection<String> =
            if (parentResourceUid != null) myResourceChildren[parentResourceUid] ?: emptyList() else this.myResources.keys
        // The subtraction builds a new list first, so removeResource can change myResources while
        // the list is walked.
        val removedIds = prevResourceIds - resources.keys
        removedIds.forEach {
            removeResource(it)
        }
        return updatedHolders
    }

    /**
     * Drops this uid's own child links but does not remove the children themselves.
     */
    private fun removeResource(uid: String) {
        myResourceChildren.remove(uid)
        val wrapper = myResources.remove(uid)
        wrapper?.let {
            if (!it.isDisposed) Disposer.dispose(it)
        }
    }

    /**
     * Registering under the namespace ties each wrapper's lifetime to it.
     */
    private fun createResourceWrapper(resource: HasMetadata): KubernetesResourceWrapper<*> {
        return KubernetesResourceWrapper.create(project, resource, cluster).also {
            Disposer.register(this, it)
        }
    }

    private fun updatePod(pod: Pod) {
        // Pods without a uid are ignored.
        val uid = pod.metadata?.uid ?: return
        if (myResources.containsKey(uid)) {
            myResources[uid]?.let {
                it.setResource(pod)
                it.refreshView()
            }
        } else {
            myResources[uid] = createResourceWrapper(pod)
        }
        // add info about parent-children links
        pod.metadata.ownerReferences.forEach { ownerReference ->
            myResourceChildren.getOrPut(ownerReference.uid) { mutableSetOf() }.add(uid)
        }
        val wrapper = myResources[uid]
        val helmRelease = wrapper?.helmRelease
        // Walks up the owner chain one level at a time, for example Pod to ReplicaSet to
        // Deployment, refreshing each owner without its children.
        var nextStreamIds = pod.metadata.ownerReferences.mapNotNull { it.uid }
        while (nextStreamIds.isNotEmpty()) {
            val resourcesThisLevel = mutableListOf<String>()
            nextStreamIds.forEach {
                val resourceThisLevel = myResources[it]
                if (resourceThisLevel != null) {
                    // refreshResource only launches a coroutine, so the owner references read next
                    // come from the wrapper's current data, not the refreshed data.
                    refreshResource(resourceThisLevel, false)
                    resourcesThisLevel.addAll(resourceThisLevel.resource.metadata.ownerReferences.mapNotNull { it.uid })
                } else {
                    // An owner missing from the model triggers a full release refresh, and the
                    // return skips the status and view refresh below.
                    helmRelease?.refresh()
                    return // update all if any of owner resource is missing
                }
            }
            nextStreamIds = resourcesThisLevel
        }
        helmRelease?.refreshStatus()
        helmRelease?.refreshView(false)
    }

    override val progressTitle: String get() {
        return "Loading resources from Kubernetes cluster"
    }

    private suspend fun doLoadResources(): List<KubernetesResourceList<*>> {
        // One client serves the CRD query and every list call, and it stays open until all
        // deferred lists have completed.
        return cluster.createClient().use { client ->
            coroutineScope {
                val deferred = mutableListOf<Deferred<KubernetesResourceList<*>?>>()
                // If listing CRDs fails, only the built-in kinds in supportedResourceKinds are
                // loaded.
                val crdKinds = try {
                    client.apiextensions().v1().customResourceDefinitions().list().items.map {
                        it.spec.names.kind
                    }.toSet()
                } catch (e: Exception) {
                    emptySet<String>()
                }
                client.visitResources { group, version, apiResource, operation ->
                    if (apiResource.verbs.contains("list") && (apiResource.kind in supportedResourceKinds || crdKinds.contains(apiResource.kind))) {
                        // Example: group "apps" and version "v1" give "apps/v1"; the core group
                        // has a blank name and gives just "v1".
                        val apiVersion = group.takeIf { it.isNotBlank() }?.let { "$it/$version" } ?: version
                        val resourceClass = client.kubernetesSerialization
                            .getRegisteredKubernetesResource(apiVersion, apiResource.kind)
                            ?.asSafely<Class<HasMetadata>>()
                        // A registered typed class yields typed results; otherwise the visitor's
                        // generic operation is used.
                        val finalOperation = resourceClass?.let { client.resources(it) } ?: operation
                        deferred.add(
                            async<KubernetesResourceList<*>?> {
                                // A failing kind yields null and is filtered out, so one error
                                // does not abort the whole load.
                                try {
                                    (finalOperation.inNamespace(name) as NonNamespaceOperation<*, *, *>).list() as KubernetesResourceList<*>?
                                } catch (e: Throwable) {
                                    null
                                }
                            }
                        )
                    }
                    // Always continues, so every API resource the server reports gets visited.
                    ApiVisitor.ApiVisitResult.CONTINUE
                }
                deferred.awaitAll().filterNotNull()
            }
        }
    }

    /**
     * A leaf node labelled with the namespace name; the resources are not shown as its children.
     */
    override fun createViewNode(): HelmNode {
        return object : HelmNode.Leaf {

            override fun getViewDescriptor(project: Project): SimpleServiceViewDescriptor {
                return SimpleServiceViewDescriptor(this@KubernetesNamespace.name, null)
            }
        }
    }

    /**
     * Returns null for a uid not in the model, including removed ones.
     */
    fun getResourceByUid(uid: String): KubernetesResourceWrapper<*>? {
        return myResources[uid]
    }
}
