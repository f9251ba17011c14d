/*
 * Serves as the base tree node for one Kubernetes resource inside a Helm release. Each convenience
 * property reads through the resource wrapper on every access, so it reflects whatever resource
 * the wrapper holds now. Children are looked up through the wrapper's namespace and turned into
 * view nodes with this node as their parent. Refresh is delegated to the wrapper.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesResourceWrapper
import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContext
import com.intellij.openapi.project.Project
import io.fabric8.kubernetes.api.model.HasMetadata

abstract class HelmResourceNode<T : HasMetadata>(val resourceWrapper: KubernetesResourceWrapper<T>) : HelmNode, RefreshableNode {
    val project: Project
        get() = resourceWrapper.project

    val resource: T
        get() = resourceWrapper.resource

    val kubernetesContext: KubernetesContext
        get() = resourceWrapper.cluster.context

    val name: String
        get() = resource.metadata.name

    val namespace: String
        get() = resource.metadata.namespace

    val kind: String
        get() = resource.kind

    override fun getServices(project: Project): List<HelmNode> {
        // Leaf wrappers return an empty list without querying the namespace for children.
        return if (resourceWrapper.isLeaf()) mutableListOf() else getChildren().toMutableList()
    }



    open fun getChildren(): List<HelmNode> {
        // A wrapper with no namespace yields no children; otherwise each child wrapper builds its
        // own view node with this node as parent.
        return resourceWrapper.namespace?.getChildren(resourceWrapper)?.map { it.getViewNode(this) } ?: listOf()
    }

    override fun refresh() {
        resourceWrapper.refresh()
    }

    override fun getViewDescriptor(project: Project): HelmResourceNodeViewDescriptor<*> {
        return HelmResourceNodeViewDescriptor(this, resource)
    }

    /**
     * Resource nodes always request the details panel.
     */
    override fun isShowDetails(): Boolean {
        return true
    }

    /**
     * Simple nodes never have children, whatever the wrapper's isLeaf reports.
     */
    open class Simple<T : HasMetadata> (resource: KubernetesResourceWrapper<T>) : HelmResourceNode<T>(resource) {

        override fun getServices(project: Project): List<HelmNode> {
            return mutableListOf()
        }

    }
}
