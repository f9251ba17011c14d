/*
 * Holds one saved port-forward record: its cluster, namespace, target pod or service, its remote
 * and local ports, and HTTPS and stopped flags.
 */
package com.telsaria.ampintellij.kubernetes.runtime

import com.intellij.openapi.components.BaseState

class KubernetesPortForwardState : BaseState() {
    var id by string()
    var cluster by string()
    var namespace by string()
    var podName by string()
    var serviceName by string()
    var remotePort by property(0)
    var localPort by property(-1)
    var useHttps by property(false)
    var stopped by property(false)
}
