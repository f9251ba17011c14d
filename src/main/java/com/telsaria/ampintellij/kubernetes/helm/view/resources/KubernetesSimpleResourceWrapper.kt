/*
 * Default wrapper for resources without children. It reports itself as a leaf, so refreshView
 * sends changed events rather than structure events, and it appears as a simple view node.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmResourceNode
import com.intellij.openapi.project.Project

import io.fabric8.kubernetes.api.model.HasMetadata

open class KubernetesSimpleResourceWrapper<T : HasMetadata>(project: Project, resource: T, cluster: KubernetesCluster) : KubernetesResourceWrapper<T>(project, resource, cluster) {
    override fun isLeaf(): Boolean {
        return true
    }

    override fun createViewNode(): HelmResourceNode<T> {
        return HelmResourceNode.Simple(this)
    }
}
