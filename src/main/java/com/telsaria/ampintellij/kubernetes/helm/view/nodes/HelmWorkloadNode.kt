/*
 * A tree node for a workload resource whose children are view nodes for the wrapper's pods,
 * rebuilt from the wrapper's pod list on every getChildren call. Refresh is delegated to the
 * resource wrapper. Subclasses supply a status line by overriding getStatusText, which the view
 * descriptor asks for each time it needs one.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.helm.view.resources.workload.WorkloadResourceWrapperBase
import com.intellij.openapi.project.Project

import io.fabric8.kubernetes.api.model.HasMetadata

open class HelmWorkloadNode<T: HasMetadata, out W: WorkloadResourceWrapperBase<T>>(
    private val workloadWrapper: W
) : HelmResourceNode<T>(workloadWrapper), LazyHelmNode {

    override fun getChildren(): MutableList<out HelmNode> {
        return workloadWrapper.pods.map { it.getViewNode(this) }.toMutableList()
    }

    override fun refresh() {
        resourceWrapper.refresh()
    }

    /**
     * Returns null by default, so plain workload nodes show no status text.
     */
    open fun getStatusText(resource: T): String? {
        return null
    }


    override fun getViewDescriptor(project: Project): HelmResourceNodeViewDescriptor<T> {
        return object: HelmResourceNodeViewDescriptor<T>(this, resource) {
            override fun getStatusText(): String? {
                // The qualified receiver calls the node's overridable one-argument method, not the
                // descriptor's own no-argument override.
                return this@HelmWorkloadNode.getStatusText(resource)
            }
        }
    }
}
