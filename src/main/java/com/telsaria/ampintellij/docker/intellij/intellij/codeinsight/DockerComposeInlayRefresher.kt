/*
 * Keeps Docker Compose inlay hints in step with the local Docker server. On project startup, once
 * indexing has finished, it starts a background attempt to connect to the local server. It also
 * subscribes to Docker server runtime events on the project message bus. Connecting, disconnecting
 * and known container events each refresh the hints. A refresh forces a hint update, finds the
 * Compose files through the index and restarts code analysis on each one, checking disposal before
 * launching and inside every read action.
 */
package com.telsaria.ampintellij.docker.intellij.intellij.codeinsight

import com.telsaria.ampdepl.DeploymentCoroutineScopeHolder
import com.telsaria.ampintellij.docker.index.DockerComposeFileIndex
import com.telsaria.ampintellij.docker.intellij.intellij.DockerLocalServerRuntimesService
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInsight.daemon.impl.InlayHintsPassFactoryInternal
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.AppExecutorUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.concurrency.AsyncPromise

class DockerComposeInlayRefresher: ProjectActivity {
    override suspend fun execute(project: Project) {
        val psiManager = PsiManager.getInstance(project)
        val demonCodeAnalyzer = DaemonCodeAnalyzer.getInstance(project)
        DumbService.getInstance(project).runWhenSmart {
            val promise = AsyncPromise<Unit>()
            // The blocking connect attempt runs on the application pool, so the thread running the
            // smart-mode callback is not held up.
            AppExecutorUtil.getAppExecutorService().execute {
                try {
                    DockerLocalServerRuntimesService.getInstance(project).tryConnectToLocalServer()
                } catch (e: Throwable) {
                    promise.setError(e)
                    return@execute
                }
                promise.setResult(Unit)
            }
        }
        project.messageBus.connect().subscribe(DockerServerRuntime.EVENTS_TOPIC, object : DockerServerRuntime.DockerServerListener {
            override fun onConnected(docker: DockerServerRuntime) {
                refreshInlays()
            }

            override fun onDisconnect(docker: DockerServerRuntime) {
                refreshInlays()
            }

            override fun onDockerEvent(docker: DockerServerRuntime, event: DockerEvent) {
                // Only container events trigger a refresh, and the Unknown subtype is excluded.
                if (event is DockerEvent.Container && event !is DockerEvent.Container.Unknown) {
                    refreshInlays()
                }
            }

            private fun refreshInlays() {
                if (!project.isDisposed) {
                    // The refresh is launched on the EDT in a child of the shared deployment
                    // scope, with this activity passed as the owner.
                    DeploymentCoroutineScopeHolder.createChildScope(this@DockerComposeInlayRefresher, Dispatchers.EDT)
                        .launch {
                            // This is called before the restarts, so their next pass recomputes
                            // the hints even when the file text has not changed.
                            InlayHintsPassFactoryInternal.forceHintsUpdateOnNextPass()
                            // The Compose file index needs smart mode, so this read waits for
                            // indexing to finish.
                            val composeFiles = smartReadAction(project) {
                                if (!project.isDisposed) {
                                    DockerComposeFileIndex.getDockerComposeFiles(project)
                                } else emptyList()
                            }
                            // Files with no PSI, and any file reached after disposal, are dropped.
                            val destination = composeFiles.mapNotNullTo(ArrayList()) { file ->
                                readAction {
                                    if (!project.isDisposed) {
                                        psiManager.findFile(file)
                                    } else null
                                }
                            }
                            destination.forEach {
                                demonCodeAnalyzer.restart(it)
                            }
                        }
                }
            }

        })
    }
}
