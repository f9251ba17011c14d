/*
 * A project service that holds devtools state: the stored mode, the files changed while in manual
 * mode, and helpers for the dependency and for compiling. On creation it refreshes the floating
 * compile toolbar whenever that file container changes. It also hooks each selected run tab's
 * process so the container empties when that process terminates. Dependency edits go through a
 * mutable build-system model inside one write command.
 */
package com.telsaria.ampsbb.devtools

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.settings.configurable.SpringProjectLocalState
import com.intellij.execution.Executor
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.execution.ui.RunContentWithExecutorListener
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.task.ProjectTaskManager

@Service(Service.Level.PROJECT)
class DevtoolsManager(val project: Project) {
    /**
     * Filled by applyDevtoolsModeToFiles in MANUAL mode and cleared by processStoppedListener.
     */
    val changedFilesContainer = PsiFileContainer()
    /**
     * One shared instance, so contentRemoved detaches the same object that contentSelected
     * attached.
     */
    private val processStoppedListener = ClearChangedFilesListener()

    companion object {
        fun getInstance(project: Project): DevtoolsManager =
            project.service()
    }

    init {
        changedFilesContainer.addFileCollectionChangedListener {
            DevtoolsCompileFloatingProvider.getInstance().updateToolbarComponents(project)
        }
        // A process is only watched once its run tab has been selected.
        project.messageBus.connect().subscribe(RunContentManager.TOPIC, object : RunContentWithExecutorListener {
            override fun contentSelected(descriptor: RunContentDescriptor?, executor: Executor) {
                descriptor?.processHandler?.addProcessListener(processStoppedListener)
            }

            override fun contentRemoved(descriptor: RunContentDescriptor?, executor: Executor) {
                descriptor?.processHandler?.removeProcessListener(processStoppedListener)
            }
        })
    }

    /**
     * A missing stored mode reads as OFF, so isDevtoolsEnabled stays false until a mode is set.
     */
    fun devtoolsMode() = SpringProjectLocalState.getInstance(project).devtoolsMode ?: DevtoolsMode.OFF

    fun setDevtoolMode(mode: DevtoolsMode) {
        SpringProjectLocalState.getInstance(project).devtoolsMode = mode
        FileDocumentManager.getInstance().saveAllDocuments()
    }

    fun isDevtoolsEnabled() = devtoolsMode() != DevtoolsMode.OFF

    /**
     * Returns false when the module has no build-system model.
     */
    fun hasDevtoolsDependency(module: Module): Boolean {
        val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(module)
                ?: return false
        return buildSystemModule.hasDeclaredDependency(CandidateDependencies.Misc.devtools)
    }

    /**
     * Does nothing when there is no model, the model cannot be mutated, or devtools is already
     * declared on the mutable copy. The add and commit run together as one command.
     */
    fun addDevtoolsDependency(module: Module) {
        val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(module)
                ?: return
        val buildSystem = buildSystemModule.mutate()
                ?: return

        if (!buildSystem.hasDeclaredDependency(CandidateDependencies.Misc.devtools)) {
            WriteCommandAction.runWriteCommandAction(project) {
                buildSystem.addDependency(CandidateDependencies.Misc.devtools)
                buildSystem.commit()
            }
        }
    }

    /**
     * Compiles only these files' virtual files. The notification is shown when the promise
     * succeeds, and the returned result is not inspected.
     */
    fun compileFiles(files: List<PsiFile>) {
        val manager = ProjectTaskManager.getInstance(project)
        val promise = manager.compile(*files.map { it.virtualFile }.toTypedArray())
        promise.onSuccess {
            HNotificationManager.getInstance(project).showNotification(
                    SpringBundle.message("devtools.notification.caption"),
                    SpringBundle.message("devtools.notification.files.compiled")
            )
        }
    }

    inner class ClearChangedFilesListener : ProcessAdapter() {
        /**
         * Fires for any process this listener was added to, not only the one whose files were
         * queued.
         */
        override fun processTerminated(event: ProcessEvent) {
            changedFilesContainer.clear()
        }
    }
}
