/*
 * Wraps a Kubernetes resource that exposes ports so that each port can be port-forwarded and
 * opened in a browser. The browse targets are those ports as strings, and opening one starts an
 * automatic forward.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources

import com.telsaria.ampintellij.kubernetes.runtime.KubernetesPortForwardManager
import com.telsaria.ampintellij.kubernetes.runtime.KubernetesPortForwardState
import com.intellij.openapi.project.Project

import io.fabric8.kubernetes.api.model.HasMetadata

abstract class KubernetesPortForwardableResourceWrapper<T : HasMetadata>(project: Project, resource: T, cluster: KubernetesCluster) : KubernetesSimpleResourceWrapper<T>(project, resource, cluster), BrowsableResource {
    abstract val ports: Set<Int>

    /**
     * The owning Helm release's port-forwarding view is refreshed only when the manager returns a
     * state. A null result is passed back unchanged.
     */
    fun startPortForward(port: Int, openInBrowser: Boolean = false, auto: Boolean = false): KubernetesPortForwardState? {
        val state = KubernetesPortForwardManager.getInstance().startPortForward(cluster, resource, port, openInBrowser, auto)
        if (state != null) {
            helmRelease?.refreshPortForwardingView()
        }
        return state
    }

    override val browseTargets: Set<String> get() {
        return ports.map { it.toString() }.toSet()
    }

    override fun openInBrowser(target: String) {
        startPortForward(target.toInt(), openInBrowser = true, auto = true)
    }
}
