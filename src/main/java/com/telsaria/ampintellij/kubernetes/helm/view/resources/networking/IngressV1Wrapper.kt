/*
 * Wraps a networking v1 Ingress as a browsable resource, giving one URL per rule host with the
 * scheme chosen by whether that host appears under TLS.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources.networking

import com.telsaria.ampintellij.kubernetes.helm.view.resources.BrowsableResource
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesCluster
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesSimpleResourceWrapper
import com.intellij.openapi.project.Project
import io.fabric8.kubernetes.api.model.networking.v1.Ingress

class IngressV1Wrapper(
    project: Project,
    resource: Ingress,
    cluster: KubernetesCluster
) : KubernetesSimpleResourceWrapper<Ingress>(project, resource, cluster), BrowsableResource {
    override val browseTargets: Set<String> get() {
        val httpsHosts = resource.spec.tls.flatMap { it.hosts }.toSet()
        return resource.spec.rules.map {
            val schema = if (it.host in httpsHosts) "https" else "http"
            "${schema}://${it.host}"
        }.toSet()
    }
}
