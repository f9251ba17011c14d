/*
 * Adds an action that creates a React Admin frontend inside a Spring Boot module. invoke first
 * collects application modules and a working npx executable under a modal, cancellable progress.
 * It then shows the creation dialog, and on confirmation runs generateProject as a background
 * task. generateProject picks a directory name in the module and runs the generator there. On
 * success it notifies the user, refreshes the new files, reapplies the exclusion and opens
 * README.md.
 */
package com.telsaria.ampsbb.frontend.adminui

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampintellij.util.ensureUniqueIn
import com.telsaria.ampintellij.util.getDir
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.toPsiFile
import com.telsaria.ampsbb.frontend.FrontConstants.DEFAULT_PROJECT_DIR
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.frontend.adminui.ui.AdminUiCreationDialog
import com.telsaria.ampsbb.frontend.adminui.ui.AdminUiCreationModel
import com.telsaria.ampsbb.frontend.adminui.utils.JsUtils
import com.telsaria.ampsbb.frontend.adminui.utils.ReactAdminModuleUtils
import com.telsaria.ampsbb.structure.ModuleNode
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.structure.ModuleProvider.SpringBootModule
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.util.application
import com.intellij.util.PsiNavigateUtil
import java.io.File
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference

class CreateAdminUiAction : AnAction() {

    /**
     * Update runs on a background thread, so update must not rely on the event thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        val presentation = e.presentation
        // The action is shown only on a React Admin section node, on a module node, or in the
        // named structure toolbar.
        presentation.isEnabledAndVisible = e.node() is ReactAdminSection ||
                e.node() is ModuleNode ||
                ActionUtils.isActionInPlace(e, "JpaStructureToolBar")
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        invoke(project, ActionUtils.getModule(e))
    }

    companion object {

        fun invoke(project: Project, module: Module? = null) {
            val progressManager = ProgressManager.getInstance()
            // AtomicReferences carry results out of the progress runnable. npx stays null when no
            // executable reports a version.
            val npx = AtomicReference<Path?>(null)
            val modules = AtomicReference<List<SpringBootModule>>(emptyList())
            // This returns false when the user cancels the progress, and then no dialog is shown.
            if (!progressManager.runProcessWithProgressSynchronously(Runnable {
                    modules.set(ModuleProvider.getInstance(project).getApplicationModulesImmediately())
                    // The first npx whose version loads successfully is kept. A failed or null
                    // version load skips that candidate.
                    JsUtils.findNpxExecutables()
                        .firstOrNull { JsUtils.tryLoadVersion(it).getOrNull() != null }
                        ?.also { npx.set(it) }
                }, "Npx Check",
                    true, project)
            ) {
                return
            }
            // module, when given, goes to the dialog as the initial choice. The callback receives
            // the filled model.
            AdminUiCreationDialog(project, module, modules.get(), npx.get())
                .showAndRun { model ->
                    progressManager.run(
                        object : Task.Backgroundable(project, "Generate React Admin UI") {
                            override fun run(indicator: ProgressIndicator) {
                                generateProject(project, model)
                            }
                        })
                }
        }

        private fun generateProject(project: Project, model: AdminUiCreationModel) {
            // model.module must be non-null. If the module has no directory, generation quietly
            // does nothing.
            val moduleDir = model.module!!.module.getDir() ?: return
            // Only entries that have children are passed as taken names. An existing empty folder
            // named webapp, or a plain file with that name, is therefore not counted.
            val dirName = DEFAULT_PROJECT_DIR.ensureUniqueIn(moduleDir.children
                .filter { it.children.isNotEmpty() }
                .map { it.name })
            // The directory is created through project.write, and its path is handed to the
            // generator.
            val path = project.write { VfsUtil.createDirectoryIfMissing(moduleDir, dirName).path }
            AdminUiProjectGenerator.generate(model, path)
                .onError {
                    HNotificationManager.getInstance(model.project!!)
                        .showNotification(
                            SpringFrontendMessageBundle.message("generation.notification.fail.title"),
                            it.localizedMessage,
                            NotificationType.ERROR
                        )
                }
                .onSuccess {
                    HNotificationManager.getInstance(project)
                        .showNotification(
                            SpringFrontendMessageBundle.message("generation.notification.success.title"),
                            null,
                            NotificationType.INFORMATION
                        )
                    // Refreshes the target directory synchronously and recursively, reloading
                    // children, so that findFile below can see files the external process wrote.
                    VfsUtil.markDirtyAndRefresh(false, true, true, File(path))
                    // Exclusion and navigation are queued for the event thread.
                    application.invokeLater {
                        ReactAdminModuleUtils.excludeNodeModules(project)
                        val file = VfsUtil.findFile(Path.of(path), true)
                        // If the directory or README.md cannot be found, nothing is opened.
                        file?.findChild("README.md")?.toPsiFile(project)?.also {
                            PsiNavigateUtil.navigate(it)
                        }
                    }
                }
        }
    }
}
