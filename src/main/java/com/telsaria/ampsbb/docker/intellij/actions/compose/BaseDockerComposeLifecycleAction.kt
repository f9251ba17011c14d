/*
 * Shared base for compose lifecycle actions: it finds the compose file behind an event, fetches
 * that file's runtimes from DockerLocalServerRuntimesService, and passes them to the subclass's
 * update or suspend actionPerformed. When no file is found, the action is hidden.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose

import com.telsaria.ampintellij.docker.intellij.intellij.DockerLocalServerRuntimesService
import com.telsaria.ampintellij.docker.structurepanel.DockerComposeFileNode
import com.telsaria.ampintellij.ui.structure.node
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.EDT
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseDockerComposeLifecycleAction : AnAction() {

    /**
     * The file is read from the event before launching; the subclass then runs in a coroutine on
     * the EDT within the service's scope, so this returns before that work finishes.
     */
    override fun actionPerformed(e: AnActionEvent) {
        val psiFile = getPsiFile(e) ?: return
        val project = psiFile.project
        DockerLocalServerRuntimesService.getInstance(project).coroutineScope
            .launch(Dispatchers.EDT) {
                val runtimes = getComposeFileRuntimes(psiFile)
                actionPerformed(runtimes, e)
            }
    }

    abstract suspend fun actionPerformed(runtimes: List<ComposeApplicationRuntime>, e: AnActionEvent)

    override fun update(e: AnActionEvent) {
        val psiFile = getPsiFile(e)
        // On the editor toolbar the action also needs the registry flag turned on.
        if (psiFile != null && (e.place != "EditorToolbar" || Registry.get(SHOW_IN_EDITOR_TOOLBAR_KEY).asBoolean())) {
            val runtimes = getComposeFileRuntimes(psiFile)
            update(runtimes, e)
        } else e.presentation.isEnabledAndVisible = false
    }

    abstract fun update(runtimes: List<ComposeApplicationRuntime>, e: AnActionEvent)

    /**
     * Editor toolbar events give the editor's PSI file; elsewhere the selected node must be a
     * DockerComposeFileNode, or the result is null.
     */
    private fun getPsiFile(e: AnActionEvent): PsiFile? {
        return if (e.place == "EditorToolbar") e.getData(CommonDataKeys.PSI_FILE)
        else (e.node() as? DockerComposeFileNode)?.value
    }

    private fun getComposeFileRuntimes(psiFile: PsiFile): List<ComposeApplicationRuntime> {
        val project = psiFile.project
        return DockerLocalServerRuntimesService.getInstance(project).getComposeFileRuntimes(psiFile)
    }

    companion object {
        private const val SHOW_IN_EDITOR_TOOLBAR_KEY = "amplicode.docker.compose.editor.toolbar.lifecycle.show"
    }
}
