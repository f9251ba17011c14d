/*
 * Holds a Kubernetes client together with its local port forward, so that disposing this one
 * object releases both.
 */
package com.telsaria.ampintellij.kubernetes.runtime

import com.intellij.openapi.Disposable
import io.fabric8.kubernetes.client.KubernetesClient
import io.fabric8.kubernetes.client.LocalPortForward

class PortForwardHolder(
    val client: KubernetesClient,
    val portForward: LocalPortForward
) : Disposable {

    override fun dispose() {
        // The forward is closed before the client it runs on.
        portForward.close()
        client.close()
    }
}
