/*
 * Shows a Helm release as a tree node whose children are built lazily from its wrapper. If the
 * wrapper holds an exception, the only child is an error node. If the wrapper is not loaded yet,
 * an async load starts and a loading placeholder is shown. Once loaded, the children are a shared
 * port-forwards node followed by the release's resources minus Pods and ReplicaSets, ordered by
 * kind. refresh updates the port forwards first and then reloads the wrapper.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.helm.HelmRelease
import com.telsaria.ampintellij.kubernetes.helm.view.resources.HelmReleaseWrapper
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesNamespace
import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContext
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

class HelmReleaseNode(val releaseWrapper: HelmReleaseWrapper) : LazyHelmNode {

    /**
     * Built on first use, so every child list and refreshPortForwards share this one instance.
     */
    private val portForwardsNode by lazy {
        HelmReleasePortForwardsNode(releaseWrapper)
    }

    val release: HelmRelease get() = releaseWrapper.helmRelease
    val kubernetesContext: KubernetesContext get() = releaseWrapper.cluster.context

    override fun getViewDescriptor(project: Project): HelmReleaseViewDescriptor {
        return HelmReleaseViewDescriptor(project, this)
    }

    override fun getServices(project: Project): MutableList<HelmNode> {
        // An error takes precedence over any loaded resources.
        releaseWrapper.exception?.also {
            return mutableListOf(HelmNode.Error(it))
        }
        if (releaseWrapper.isInitialized) {
            val nodes = releaseWrapper.getResources().filter {
                it.resource.kind != "Pod" && it.resource.kind != "ReplicaSet"
            }.map { it.getViewNode(this) }

            if(nodes.isEmpty()) {
                // An empty result is only logged, listing each namespace resource with its release
                // id; the port-forwards node is still returned.
                LOGGER.warn("""
                    Resources not found for Helm Release ${releaseWrapper.id}.
                    Namespace: ${releaseWrapper.namespace?.name}
                    Namespace resources: 
                    ${releaseWrapper.namespace?.resources?.joinToString("\n") { it.resource.metadata.name + " (" + it.resource.kind + "), release = " + it.helmReleaseId }}
                """.trimIndent())
            }
            
            return (listOf(portForwardsNode) + sortAndGroupNodes(nodes)).toMutableList()
        } else {
            // Each call made before the wrapper is initialized starts another load and shows the
            // placeholder again.
            releaseWrapper.loadChildrenAsync()
            return mutableListOf(HelmNode.Loading.INSTANCE)
        }
    }

    fun refreshPortForwards() {
        portForwardsNode.refresh()
    }

    private fun sortAndGroupNodes(originalNodes: List<HelmResourceNode<*>>): List<HelmResourceNode<*>> {
        // Kinds follow their position in supportedResourceKinds, and kinds not listed get
        // Int.MAX_VALUE, so they sort last. For example, indices 0 and 3 give -3, so the first
        // node sorts ahead.
        val comparator = Comparator<HelmResourceNode<*>>{ r1, r2 ->
            val kindIndex1 = KIND_ORDER[r1.kind] ?: Int.MAX_VALUE
            val kindIndex2 = KIND_ORDER[r2.kind] ?: Int.MAX_VALUE

            if(kindIndex1 == kindIndex2) {
                // Equal indices mean either the same listed kind or two unlisted kinds, which are
                // then ordered by kind name and then by node name.
                return@Comparator r1.kind.compareTo(r2.kind).takeIf { it != 0 }
                    ?: r1.name.compareTo(r2.name)
            } else {
                return@Comparator kindIndex1 - kindIndex2
            }
        }

        return originalNodes.sortedWith(comparator)
    }

    override fun refresh() {
        refreshPortForwards()
        releaseWrapper.refresh()
    }

    override fun isShowDetails(): Boolean {
        return true
    }

    companion object {
        private val KIND_ORDER =
                KubernetesNamespace.supportedResourceKinds.mapIndexed { index, kind -> kind to index }.toMap()
        private val LOGGER = Logger.getInstance(HelmReleaseNode::class.java)
    }
}
