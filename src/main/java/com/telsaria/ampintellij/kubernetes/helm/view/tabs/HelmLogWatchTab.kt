/*
 * Streams a Kubernetes log into a Helm log tab. start() first tears down any earlier session and
 * attaches a new colored handler whose disposal calls stop(). It then builds a client on an IO
 * coroutine, opens the log stream from the provider, and launches a second job that copies each
 * line to the handler. stop() cancels both jobs and closes the stream and the client, resetting
 * the four fields that start() fills in.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.tabs

import com.telsaria.ampintellij.kubernetes.KubernetesMainCoroutineScopeHolder
import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmNode
import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContext
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerImpl

import io.fabric8.kubernetes.client.KubernetesClient
import io.fabric8.kubernetes.client.dsl.LogWatch

import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class HelmLogWatchTab(
    tabManager: HelmNodeTabManager,
    node: HelmNode,
    val kubernetesContext: KubernetesContext,
    private val logWatchProvider: (KubernetesClient) -> LogWatch
) : HelmLogTab<HelmNode>(tabManager, node) {
    var myClient: KubernetesClient? = null
    var myStream: InputStream? = null
    var myJob: Job? = null
    private var mySetupJob: Job? = null

    init {
        start()
    }

    fun start() {
        // Stopping first means a restart never leaves an earlier client, stream or job running.
        stop()
        val loggingHandler = LoggingHandlerImpl.Colored("Log", tabManager.project)
        setLoggingHandler(loggingHandler)
        // Disposing the handler, which happens when the tab is disposed, ends the stream through
        // stop().
        Disposer.register(loggingHandler, Disposable { stop() })
        mySetupJob = KubernetesMainCoroutineScopeHolder.createChildScope(Dispatchers.IO).launch {
            withBackgroundProgress(project, "Loading logs") {
                val (client, stream) = kubernetesContext.createClient().let { client ->
                    val output = try {
                        // If the provider throws or returns a null output, the new client is
                        // closed before rethrowing, so it does not stay open.
                        checkNotNull(logWatchProvider.invoke(client).output)
                    } catch (e: Throwable) {
                        kotlin.runCatching { client.close() }
                        throw e
                    }
                    Pair(
                        client, output
                    )
                }
                // Stream and client are stored before the cancellation check, so a stop() during
                // setup either closes them itself or is seen by the check below.
                myStream = stream
                myClient = client
                if (!isActive) {
                    kotlin.runCatching { stream.close() }
                    kotlin.runCatching { client.close() }
                    return@withBackgroundProgress
                }
                // Lines are read lazily as they arrive. A read failure, such as stop() closing the
                // stream, is caught and printed as a system message instead of failing the job.
                val flow: Flow<String> = stream.bufferedReader()
                    .lineSequence()
                    .asFlow()
                    .catch {
                        loggingHandler.printlnSystemMessage("Log stream is closed")
                    }

                // This job runs in its own child scope rather than inside the setup job, so it
                // keeps running after setup returns and ends only when stop() cancels it.
                myJob = KubernetesMainCoroutineScopeHolder.createChildScope(Dispatchers.IO).launch {
                    flow.cancellable().collect { line -> loggingHandler.print("$line\n") }
                }
            }
        }

    }

    fun stop() {
        // The setup job is cancelled only while it is still active. A finished job's reference is
        // left in place.
        if (mySetupJob?.isActive == true) {
            kotlin.runCatching { mySetupJob?.cancel() }
            mySetupJob = null
        }
        kotlin.runCatching { myJob?.cancel() }
        myJob = null
        kotlin.runCatching { myStream?.close() }
        myStream = null
        kotlin.runCatching { myClient?.close() }
        myClient = null
    }
}
