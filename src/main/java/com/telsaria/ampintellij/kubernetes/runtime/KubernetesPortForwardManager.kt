/*
 * Starts, tracks and stops Kubernetes port forwards for the whole application, keeping each
 * running forward and its client in memory, keyed by the id of a state persisted in
 * KubernetesPortForwardsStateComponent. Pod events drive automatic restarts. An added pod resumes
 * its own non-stopped forwards and the service forwards in its namespace. A deleted pod tears its
 * forwards down and points its service forwards at the service again. Starting by resource reuses
 * a saved state, or asks through PortForwardDialog before creating one.
 */
package com.telsaria.ampintellij.kubernetes.runtime

import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesCluster
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Disposer
import com.intellij.util.application
import io.fabric8.kubernetes.api.model.HasMetadata
import io.fabric8.kubernetes.api.model.Pod

@Service(Service.Level.APP)
class KubernetesPortForwardManager {

    /**
     * An entry means a forward was opened for that state id, and isActive also checks that it is
     * still alive. Every removal disposes the holder.
     */
    private val myLocalPortForwards: MutableMap<String, PortForwardHolder> = mutableMapOf()

    init {
        application.messageBus.connect()
                .subscribe(KubernetesPodListener.TOPIC, object : KubernetesPodListener.Adapter() {
                    override fun podAdded(pod: Pod, cluster: KubernetesCluster) {
                        // Skipping stopped or already alive states keeps a pod event from
                        // duplicating a running forward or reviving one the user stopped.
                        KubernetesPortForwardsStateComponent.getInstance().getPortForwardStates(cluster, pod)
                                .filter { !it.stopped && !isActive(it) }
                                .forEach { startPortForward(cluster, it) }
                        // Service forwards are retried too, since the new pod may be the one a
                        // service selector now matches.
                        KubernetesPortForwardsStateComponent.getInstance().getServicePortForwards(cluster, pod.metadata.namespace)
                                .filter { !it.stopped && !isActive(it) }
                                .forEach { startPortForward(cluster, it) }
                    }

                    override fun podDeleted(pod: Pod, cluster: KubernetesCluster) {
                        handlePodDeleted(pod, cluster)
                    }
                })
    }

    /**
     * With a state whose holder is alive, returns that state with its local port refreshed. A dead
     * holder is disposed and the forward restarted. With no state, the dialog supplies local port,
     * HTTPS and browser choices. Returns null if the user cancels or no state can be created.
     */
    fun startPortForward(cluster: KubernetesCluster, resource: HasMetadata, remotePort: Int, defaultOpenInBrowser: Boolean = false, auto: Boolean = false): KubernetesPortForwardState? {

        val existingState =
            KubernetesPortForwardsStateComponent.getInstance().getPortForwardState(cluster, resource, remotePort)

        // -1 means no fixed local port, so the client picks one later.
        var localPort = existingState?.localPort ?: -1
        var useHttps = existingState?.useHttps ?: false
        var openInBrowser = defaultOpenInBrowser

        if (existingState != null) {
            val existingHolder = myLocalPortForwards[existingState.id]

            if (existingHolder != null) {
                if (existingHolder.portForward.isAlive) {
                    existingState.localPort = existingHolder.portForward.localPort
                    if (openInBrowser) {
                        openInBrowser(existingState)
                    }
                    return existingState
                }

                Disposer.dispose(existingHolder)
            }
        } else {
            // With auto true the dialog is never shown, so its initial values are used, and a null
            // local port becomes -1.
            val dialog = PortForwardDialog(remotePort, openInBrowser)
            if (auto || dialog.showAndGet()) {
                localPort = dialog.getLocalPort()?.toInt() ?: -1
                useHttps = dialog.getUseHttps()
                openInBrowser = dialog.getOpenInBrowser()
            } else {
                return null
            }
        }

        // A new state stores only the port and HTTPS choice, while openInBrowser stays a per-call
        // flag.
        val portForwardState = existingState
                ?: KubernetesPortForwardsStateComponent.getInstance().createPortForwardState(cluster, resource, remotePort)?.also {
                    it.localPort = localPort
                    it.useHttps = useHttps
                }
                ?: return null

        return startPortForward(cluster, portForwardState, openInBrowser)
    }

    /**
     * Finds the target pod by name, or as the first pod matching the service selector. If no pod
     * is found, closes the client and returns the state without clearing its stopped flag.
     */
    fun startPortForward(cluster: KubernetesCluster, portForwardState: KubernetesPortForwardState, openInBrowser: Boolean = false): KubernetesPortForwardState {
        val client = cluster.createClient()

        val pod = if (portForwardState.serviceName.isNullOrEmpty()) {
            client.pods().inNamespace(portForwardState.namespace)
                    .withName(portForwardState.podName)
                    .get()
        } else {
            val service = client.services().inNamespace(portForwardState.namespace)
                    .withName(portForwardState.serviceName).get()

            // A service with no selector or no matching pods yields null and ends the call early.
            service?.spec?.selector?.let { specSelector ->
                client
                        .pods()
                        .inNamespace(portForwardState.namespace)
                        .withLabels(specSelector)
                        .list()
                        .items
                        .firstOrNull()
            }
        } ?: return portForwardState.also { client.close() }

        portForwardState.stopped = false

        // When a forward is already alive the new client is closed. Otherwise it is handed to the
        // holder along with the forward.
        if (!isActive(portForwardState)) {
            portForwardState.podName = pod.metadata.name
            val remotePort = portForwardState.remotePort
            val localPort = portForwardState.localPort

            val podResource = client.pods().resource(pod)
            // For example, localPort 8080 forwards to that port, while -1 binds a free port, which
            // is read back into the state on the next step.
            val forward = if (localPort != -1) {
                podResource.portForward(remotePort, localPort)
            } else {
                podResource.portForward(remotePort)
            }

            val holder = PortForwardHolder(client, forward)
            portForwardState.localPort = holder.portForward.localPort
            myLocalPortForwards[portForwardState.id ?: ""] = holder
        } else {
            client.close()
        }

        if (openInBrowser) {
            openInBrowser(portForwardState)
        }

        return portForwardState
    }

    /**
     * A state with local port 8080 and HTTPS off opens localhost on port 8080 over http.
     */
    private fun openInBrowser(state: KubernetesPortForwardState) {
        val schema = if (state.useHttps) "https" else "http"
        val url = "$schema://localhost:${state.localPort}"
        BrowserUtil.open(url)
    }

    fun isActive(cluster: KubernetesCluster, pod: Pod, remotePort: Int): Boolean {
        val portForwardState =
            KubernetesPortForwardsStateComponent.getInstance().getPortForwardState(cluster, pod, remotePort)
                ?: return false

        return isActive(portForwardState)
    }

    fun isActive(state: KubernetesPortForwardState): Boolean {
        // A service forward whose pod was cleared by handlePodDeleted counts as inactive even if a
        // holder remains, so restart paths pick it up.
        if (!state.serviceName.isNullOrBlank() && state.podName.isNullOrBlank()) {
            return false
        }

        val holder = myLocalPortForwards[state.id] ?: return false
        return holder.portForward.isAlive
    }

    /**
     * The stopped flag stops pod events and startAllInNamespace from resuming this forward, and
     * removeState also drops it from persisted state.
     */
    fun stopPortForward(state: KubernetesPortForwardState, removeState: Boolean = false) {
        state.stopped = true

        myLocalPortForwards.remove(state.id)?.let { Disposer.dispose(it) }

        if (removeState) {
            KubernetesPortForwardsStateComponent.getInstance().state.portForwards.remove(state)
        }
    }

    fun startAllInNamespace(cluster: KubernetesCluster, namespace: String) {
        KubernetesPortForwardsStateComponent.getInstance()
                .getPodPortForwards(cluster, namespace)
                .filter { !it.stopped && !isActive(it) }
                .forEach { startPortForward(cluster, it) }

        KubernetesPortForwardsStateComponent.getInstance()
                .getServicePortForwards(cluster, namespace)
                .filter { !it.stopped && !isActive(it) }
                .forEach { startPortForward(cluster, it) }
    }

    /**
     * Pod forwards are only disposed, not marked stopped, so a later podAdded for matching state
     * resumes them.
     */
    fun handlePodDeleted(pod: Pod, cluster: KubernetesCluster) {
        val podPortForwards = KubernetesPortForwardsStateComponent.getInstance()
                .getPortForwardStates(cluster, pod)
        podPortForwards.forEach { state -> myLocalPortForwards.remove(state.id)?.let { Disposer.dispose(it) } }

        val servicePortForwards = KubernetesPortForwardsStateComponent.getInstance()
                .getServicePortForwardsForPod(cluster, pod)

        servicePortForwards.forEach { state ->
            myLocalPortForwards.remove(state.id)?.let { Disposer.dispose(it) }
            state.podName = null

            // The lookup client is closed at once. If the service still exists, it is passed to
            // startPortForward by resource, which looks up the saved state again and opens its own
            // client.
            cluster.createClient().use { client ->
                client.services().inNamespace(state.namespace)
                        .withName(state.serviceName)
                        .get()
            }?.let { service ->
                startPortForward(cluster, service, state.remotePort)
            }
        }
    }

    companion object {
        fun getInstance(): KubernetesPortForwardManager =
            ApplicationManager.getApplication().getService(KubernetesPortForwardManager::class.java)

    }
}
