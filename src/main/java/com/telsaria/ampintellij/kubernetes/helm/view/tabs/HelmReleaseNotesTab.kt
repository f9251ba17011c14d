/*
 * Shows the notes of a Helm release in a colored log view. Construction calls loadNotes right
 * away. loadNotes installs a fresh logging handler, then runs helm get notes for the release's
 * name and namespace in a child coroutine scope. The call uses the node's kubeconfig file and
 * context. Notes print only on a zero exit code, and exceptions become a system message.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.tabs

import com.telsaria.ampintellij.kubernetes.KubernetesMainCoroutineScopeHolder
import com.telsaria.ampintellij.kubernetes.helm.cli.HelmCliExecutor
import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmReleaseNode
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerImpl
import kotlinx.coroutines.launch

class HelmReleaseNotesTab(tabManager: HelmNodeTabManager, node: HelmReleaseNode) : HelmLogTab<HelmReleaseNode>(tabManager, node, false) {

    override val title: String get() {
        return "Notes"
    }

    init {
        loadNotes()
    }

    fun loadNotes() {
        // The handler is set before the null checks, so a release without a name or namespace
        // still gets an empty view.
        val loggingHandler = LoggingHandlerImpl.Colored("Notes", tabManager.project).also {
            setLoggingHandler(it)
        }

        val releaseName = node.release.name
        val namespace = node.release.namespace
        val context = node.kubernetesContext

        if (releaseName == null) {
            return
        }
        if (namespace == null) {
            return
        }

        KubernetesMainCoroutineScopeHolder.createChildScope().launch {
            kotlin.runCatching {
                val processOutput = HelmCliExecutor.getInstance().executeWithoutConsole(
                    listOf(
                        "get",
                        "notes",
                        releaseName,
                        "-n",
                        namespace,
                        "--kubeconfig",
                        context.configFilePath,
                        "--kube-context",
                        context.name
                    )
                )

                // If the exit code is nonzero or was never set, nothing is printed and no message
                // appears.
                if (processOutput.isExitCodeSet && processOutput.exitCode == 0) {

                    // This cuts off as many characters as the NOTES: header has, on the assumption
                    // that stdout begins with it. If stdout is shorter, substring throws and
                    // onFailure reports the error.
                    val notes = processOutput.stdout.substring("NOTES:".length).trim()

                    loggingHandler.print(notes)
                }
            }.onFailure { ex ->
                loggingHandler.printlnSystemMessage("Error loading notes for release: ${ex.localizedMessage}")
            }
        }
    }
}
