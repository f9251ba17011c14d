/*
 * Subscribes, once per opened project, to Docker server events on the project message bus. For any
 * container event other than Unknown, it waits until indexing is over. It then forces inlay hints
 * to update and restarts analysis of each compose file found in the index, so their hints are
 * recomputed.
 */
package com.telsaria.ampintellij.docker.compose.codeinsight.inlay

import com.telsaria.ampintellij.docker.index.DockerComposeFileIndex
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInsight.daemon.impl.InlayHintsPassFactoryInternal
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.psi.PsiManager

/**
 * Refreshes inlay hints of compose files when a known Docker container event arrives
 */
internal class DockerComposeInlayRefresher : ProjectActivity {

    override suspend fun execute(project: Project) {
        val psiManager = PsiManager.getInstance(project)
        val demonCodeAnalyzer = DaemonCodeAnalyzer.getInstance(project)

        // A connection made without a parent disposable stays open until the project's message bus
        // is disposed.
        project.messageBus
            .connect()
            .subscribe(
                DockerServerRuntime.EVENTS_TOPIC,
                DockerServerRuntime.DockerServerListener { _, event ->
                    if (event is DockerEvent.Container &&
                        event !is DockerEvent.Container.Unknown
                    ) {
                        // The compose file index needs smart mode, so the work is deferred until
                        // indexing finishes instead of running inside the listener.
                        DumbService.getInstance(project).runWhenSmart {
                            // This is set before the restarts, so the passes they trigger rebuild
                            // hints instead of keeping cached ones.
                            InlayHintsPassFactoryInternal.forceHintsUpdateOnNextPass()
                            // Files that PsiManager cannot resolve to a PSI file are dropped by
                            // mapNotNull.
                            DockerComposeFileIndex.getDockerComposeFiles(project)
                                .mapNotNull { composeFile ->
                                    psiManager.findFile(composeFile)
                                }
                                .forEach {
                                    demonCodeAnalyzer.restart(it)
                                }
                        }
                    }
                }
            )
    }
}
