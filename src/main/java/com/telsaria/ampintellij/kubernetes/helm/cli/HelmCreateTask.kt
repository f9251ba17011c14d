/*
 * Runs "helm create" for a chart name inside a chosen directory as a modal task that can be
 * cancelled. A non-zero exit throws HelmCreateException carrying stderr, and the task framework
 * then routes it to onThrowable, which shows an error notification. On success the directory is
 * refreshed on the UI thread so the new files become visible, VCS state is marked dirty, and the
 * chart's Chart.yaml is opened and selected in the project view.
 */
package com.telsaria.ampintellij.kubernetes.helm.cli

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.intellij.execution.process.ProcessOutput
import com.intellij.ide.projectView.ProjectView
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.changes.VcsDirtyScopeManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager

class HelmCreateTask(project: Project, private val name: String, private val dir: VirtualFile) : Task.Modal(project, "Creating Helm Chart", true) {

    override fun run(indicator: ProgressIndicator) {
        // A null result means the command could not run at all, and run returns without throwing.
        val processOutput: ProcessOutput = HelmCliExecutor.getInstance().tryExecuteWithoutConsole(indicator, dir.toNioPath().toAbsolutePath().toString(), "create", name) ?: return
        // && binds tighter than ||, so this reads as (exit code set and 0) or cancelled.
        if (processOutput.isExitCodeSet && processOutput.exitCode == 0 || processOutput.isCancelled) return
        throw HelmCreateException(processOutput.stderr)
    }

    override fun onSuccess() {
        ApplicationManager.getApplication().invokeLater {
            // A synchronous, recursive refresh lets findChild see the newly created chart folder.
            dir.refresh(false, true)
            VcsDirtyScopeManager.getInstance(project).markEverythingDirty()
            openCreatedChart(project, name, dir)
        }
    }

    override fun onThrowable(error: Throwable) {
        HNotificationManager.getInstance(project).showNotification("Helm Create Failed", error.message, NotificationType.ERROR)
    }

    companion object {
        /**
         * Returns quietly when the chart folder or its Chart.yaml is not found. navigate(true)
         * also moves focus to the editor.
         */
        fun openCreatedChart(project: Project, name: String, dir: VirtualFile) {
            val createdDir = dir.findChild(name) ?: return
            val chartYaml = createdDir.findChild("Chart.yaml") ?: return

            OpenFileDescriptor(project, chartYaml).navigate(true)

            // Looking up the PSI file needs read access.
            runReadAction {
                val chartPsi = PsiManager.getInstance(project).findFile(chartYaml)
                ProjectView.getInstance(project).select(chartPsi, chartYaml, true)
            }
        }
    }
}
