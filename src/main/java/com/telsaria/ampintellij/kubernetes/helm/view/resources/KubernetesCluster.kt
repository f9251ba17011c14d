/*
 * Represents one kubeconfig context as a tree resource. Loading its children lists the cluster's
 * namespace names, reconciles them against the cached KubernetesNamespace objects, rebuilds the
 * Helm release map from the Helm CLI, and then starts a pod informer once. Pod add, update and
 * delete events from that informer are republished on the KubernetesPodListener topic with this
 * cluster as the source. The informer, its client, the namespaces and the release wrappers are all
 * torn down in dispose.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources

import com.telsaria.ampintellij.kubernetes.helm.cli.HelmCliExecutor
import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmKubernetesClusterNode
import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContext
import com.telsaria.ampintellij.kubernetes.runtime.KubernetesPodListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import io.fabric8.kubernetes.api.model.ListOptions
import io.fabric8.kubernetes.api.model.Namespace
import io.fabric8.kubernetes.api.model.NamespaceList
import io.fabric8.kubernetes.api.model.Pod
import io.fabric8.kubernetes.client.informers.ResourceEventHandler
import io.fabric8.kubernetes.client.informers.SharedIndexInformer
import io.fabric8.kubernetes.client.informers.impl.ListerWatcher
import kotlinx.coroutines.future.await
import kotlin.io.use

class KubernetesCluster(
    project: Project,
    val context: KubernetesContext
) : ResourceWithChildrenBase<HelmKubernetesClusterNode>(project) {

    val namespaces: Collection<KubernetesNamespace>
        get() = myNamespaces.values
    private val myNamespaces = mutableMapOf<String, KubernetesNamespace>()

    val helmReleases: Collection<HelmReleaseWrapper>
        get() = myHelmReleases.values
    private val myHelmReleases = mutableMapOf<String, HelmReleaseWrapper>()

    val name: String = context.name

    override suspend fun doLoadChildren() {
        // The client is closed once the list returns. If the namespace client is not a
        // ListerWatcher, or any step yields null, the set is empty, so every cached namespace is
        // removed.
        val namespacesToLoad = context.createClient().use { client ->
            (client.namespaces() as? ListerWatcher<Namespace, NamespaceList>)
                ?.submitList(ListOptions())
                ?.await()
                ?.items
                ?.mapNotNull { namespace -> namespace.metadata.name }
                ?.toSet()
        } ?: setOf()
        // The list call suspends, so the cluster may have been disposed in the meantime. Returning
        // here avoids adding children or starting an informer for a disposed cluster.
        if (isDisposed) {
            return
        }
        // Existing namespace objects are kept rather than recreated. For example, cached {a, b}
        // and loaded {b, c} adds c and removes a.
        val namespacesToAdd = namespacesToLoad - myNamespaces.keys
        val namespacesToRemove = myNamespaces.keys - namespacesToLoad
        myNamespaces.putAll(namespacesToAdd.map { name -> KubernetesNamespace(project, name, this) }.associateBy { namespace -> namespace.name })
        namespacesToRemove.forEach {
            val namespace = myNamespaces.remove(it)
            if (namespace != null && !namespace.isDisposed) {
                Disposer.dispose(namespace)
            }
        }

        // The release map is rebuilt on every load, keyed "namespace/name", the same key
        // getHelmRelease and removeHelmRelease use. When two releases share a key, the later one
        // wins.
        myHelmReleases.clear()
        myHelmReleases.putAll(
            HelmCliExecutor.getInstance().getAllHelmReleases(context)
                .map { helmRelease -> HelmReleaseWrapper(project, helmRelease, this) }
                .associateBy { releaseWrapper -> releaseWrapper.helmRelease.namespace + "/" + releaseWrapper.helmRelease.name }
        )
        startPodWatch()
    }

    fun createClient() = context.createClient()

    private suspend fun startPodWatch() {
        // Only one informer is kept per cluster, so later reloads reuse the one already running.
        if (isDisposed || myInformer != null) {
            return
        }
        // The client is kept in myPodClient so dispose can close it, because the informer needs it
        // to stay open.
        myInformer = createClient().also { myPodClient = it }.pods().inAnyNamespace().runnableInformer(0).apply {
            addEventHandler(object : ResourceEventHandler<Pod?> {
                override fun onAdd(obj: Pod?) {
                    KubernetesPodListener.syncPublisher().apply {
                        // A null pod makes `?: return` leave the handler before anything is
                        // published.
                        podAdded(obj ?: return, this@KubernetesCluster)
                    }
                }

                override fun onUpdate(oldObj: Pod?, newObj: Pod?) {
                    KubernetesPodListener.syncPublisher().apply {
                        podModified(newObj ?: return, this@KubernetesCluster)
                    }
                }

                override fun onDelete(obj: Pod?, deletedFinalStateUnknown: Boolean) {
                    KubernetesPodListener.syncPublisher().apply {
                        podDeleted(obj ?: return, this@KubernetesCluster)
                    }
                }
            })
        }
        // Suspends until the informer's start future completes.
        myInformer?.start()?.await()
    }

    private var myInformer: SharedIndexInformer<Pod>? = null
    private var myPodClient: AutoCloseable? = null

    override val progressTitle: String get() = "Loading Helm releases in cluster \"$name\""

    override fun createViewNode() = HelmKubernetesClusterNode(this)

    fun getHelmRelease(releaseId: String?) = releaseId?.let { releaseIdToFind -> myHelmReleases[releaseIdToFind] }
    fun getNamespace(namespace: String): KubernetesNamespace? = myNamespaces[namespace]
    /**
     * The key is built as in doLoadChildren. The wrapper is disposed even when no map entry
     * matched.
     */
    fun removeHelmRelease(wrapper: HelmReleaseWrapper) {
        myHelmReleases.remove(wrapper.helmRelease.namespace + "/" + wrapper.helmRelease.name)
        Disposer.dispose(wrapper)
    }

    /**
     * Stops the informer before closing its client, then disposes only the children that are not
     * already disposed.
     */
    override fun dispose() {
        super.dispose()
        myInformer?.stop()
        myPodClient?.close()
        myNamespaces.values.forEach { if (!it.isDisposed) Disposer.dispose(it) }
        myHelmReleases.values.forEach { if (!it.isDisposed) Disposer.dispose(it) }
    }
}
