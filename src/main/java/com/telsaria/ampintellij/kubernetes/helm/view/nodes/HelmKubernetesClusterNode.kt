/*
 * Represents a cluster in the Helm services tree. Its children come from the cluster object in one
 * of three states: failed, not loaded yet, or loaded. The first request while unloaded starts an
 * asynchronous load and shows a placeholder. refreshAndSelectRelease instead reloads
 * synchronously, then selects a release's node in the Services view.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesCluster
import com.telsaria.ampintellij.kubernetes.helm.view.HelmServiceViewContributor
import com.intellij.execution.services.ServiceViewManager
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project

/**
 * A Kubernetes cluster (a kubeconfig context) in the Helm tree: its children are the cluster's
 * Helm releases, loaded on demand.
 */
class HelmKubernetesClusterNode(val cluster: KubernetesCluster) : LazyHelmNode {

    override fun getViewDescriptor(project: Project): HelmNodeViewDescriptorBase<HelmKubernetesClusterNode> {
        return object : HelmNodeViewDescriptorBase<HelmKubernetesClusterNode>(project, this) {
            override fun updatePresentation(presentation: PresentationData) {
                presentation.presentableText = cluster.name
                presentation.icon = KubernetesIcons.Helm.helm
            }
        }
    }

    /**
     * A load failure takes precedence: all children are replaced with one error node.
     */
    override fun getServices(project: Project): MutableList<HelmNode> {
        // A load failure replaces all children with one error node.
        cluster.exception?.also {
            return mutableListOf(HelmNode.Error(it))
        }
        // Each request made before the cluster is initialized asks for the asynchronous load and
        // returns only the loading placeholder.
        if (!cluster.isInitialized) {
            cluster.loadChildrenAsync()
            return mutableListOf(HelmNode.Loading.INSTANCE)
        }
        // Releases are sorted by namespace, then by name. For example, "a/z" comes before "b/a".
        return cluster.helmReleases
            .sortedWith(compareBy({ it.helmRelease.namespace }, { it.helmRelease.name }))
            .map { it.getViewNode(this) }
            .toMutableList()
    }

    override fun refresh() {
        cluster.refresh()
    }

    /**
     * Reloads the cluster and waits for it, then selects the release's node ("namespace/name") in
     * the Services view; nothing is selected when the release is not there.
     */
    fun refreshAndSelectRelease(releaseName: String, namespace: String) {
        // The refresh comes first and the synchronous load waits for it, so the lookup sees
        // current releases. This blocks the calling thread.
        refresh()
        cluster.loadChildrenSync()
        // Releases are keyed as "namespace/name". An unknown key ends the method without selecting
        // anything.
        val release = cluster.getHelmRelease("$namespace/$releaseName") ?: return
        // Both flags also activate the view and move focus to it.
        ServiceViewManager.getInstance(cluster.project)
            .select(release.getViewNode(this), HelmServiceViewContributor::class.java, true, true)
    }
}
