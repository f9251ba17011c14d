/*
 * Reacts to changed configuration files in modules that have the devtools dependency and a running
 * application. It resolves those files to their devtools resources and applies devtools mode to
 * them. The resolution runs as a non-blocking read action after indexing ends, and the result is
 * handled on the UI thread.
 */
package com.telsaria.ampsbb.devtools

import com.telsaria.ampjpb.util.module
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.concurrent.Callable

class DevtoolsFileChangeListener(project: Project) : DevtoolsFileConfigurationListener(project) {

    override fun moduleSupported(module: Module): Boolean {
        // Both conditions must hold, so a module with the dependency but no running application is
        // ignored.
        return devtoolsManager.hasDevtoolsDependency(module) && isRunningApplication(module)
    }

    override fun apply() {
        if (!devtoolsManager.isDevtoolsEnabled()) {
            return
        }

        if (changedFiles.isEmpty()) {
            return
        }

        // Each changed file contributes at most the containing file of its first devtools
        // resource, and files with no resource are dropped.
        val action = ReadAction.nonBlocking(Callable {
            changedFiles.mapNotNull { file ->
                devToolsResources(file).map { it.containingFile }.firstOrNull()
            }
        }).inSmartMode(project)

        // ModalityState.any() lets the UI callback run even while a modal dialog is open.
        val state = ModalityState.any()
        // coalesceBy(this) merges overlapping submissions from this listener, so a newer request
        // replaces one that is still pending.
        action.finishOnUiThread(state) { files ->
            if (files.isNotEmpty() && devtoolsManager.isDevtoolsEnabled()) {
                val modules = files.mapNotNull { it.module() }.distinct()
                val isRunning = modules.any { isRunningApplication(it) }
                if (isRunning) {
                    applyDevtoolsModeToFiles(files)
                }
            }
        }.coalesceBy(this)
                .submit(AppExecutorUtil.getAppExecutorService())
    }
}
