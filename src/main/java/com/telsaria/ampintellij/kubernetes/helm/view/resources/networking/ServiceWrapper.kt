/*
 * Wraps a Kubernetes Service for port forwarding, offering the port numbers declared in its spec.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources.networking

import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesCluster
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesPortForwardableResourceWrapper
import com.intellij.openapi.project.Project
import io.fabric8.kubernetes.api.model.Service

class ServiceWrapper(
  project: Project,
  resource: Service,
  cluster: KubernetesCluster
) : KubernetesPortForwardableResourceWrapper<Service>(project, resource, cluster) {

  /**
   * Null port entries are dropped, and repeated numbers are kept once.
   */
  val myPorts: Set<Int>
    get() = resource.spec.ports.mapNotNull { it.port }.toSet()

  override val ports: Set<Int> get() = myPorts
}
