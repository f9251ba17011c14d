/*
 * Base for actions on a Compose service node in the structure panel: it turns the node's YAML
 * service entry into that service's runtimes and passes them to two abstract hooks that subclasses
 * implement. update resolves the runtimes directly on the thread it is called on, while
 * actionPerformed launches a coroutine on the EDT in the runtimes service's scope. That coroutine
 * first reads the runtimes inside a read action and then calls the suspend hook with them.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose.service

import com.telsaria.ampintellij.docker.intellij.intellij.DockerLocalServerRuntimesService
import com.telsaria.ampintellij.docker.structurepanel.DockerComposeServiceNode
import com.telsaria.ampintellij.ui.structure.node
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.yaml.psi.YAMLKeyValue

abstract class BaseComposeServiceLifecycleAction : AnAction() {

    /**
     * Does nothing when the event carries no Compose service node or no project.
     */
    override fun actionPerformed(e: AnActionEvent) {
        val node = e.node() as? DockerComposeServiceNode ?: return
        val project = e.project ?: return

        // The suspend hook runs in the service's coroutine scope rather than inside this call;
        // reading the runtimes under readAction lets the PSI lookup in getServiceRuntimes run from
        // the coroutine.
        DockerLocalServerRuntimesService.getInstance(project).coroutineScope.launch(Dispatchers.EDT) {
            val runtimes = readAction { getServiceRuntimes(node) }

            actionPerformed(runtimes, e)
        }
    }

    abstract suspend fun actionPerformed(runtimes: List<ComposeServiceRuntime>, e: AnActionEvent)

    override fun update(e: AnActionEvent) {
        val node = e.node() as? DockerComposeServiceNode
        // Without a service node the action is hidden and disabled, and the subclass hook is never
        // called.
        if (node == null) {
            e.presentation.isEnabledAndVisible = false
            return
        }

        update(getServiceRuntimes(node), e)
    }

    abstract fun update(runtimes: List<ComposeServiceRuntime>, e: AnActionEvent)

    /**
     * The node's value must be a YAMLKeyValue, or the cast throws ClassCastException; its key text
     * is used as the service name and its containing file as the Compose file.
     */
    private fun getServiceRuntimes(node: DockerComposeServiceNode): List<ComposeServiceRuntime> {
        val servicePsi: YAMLKeyValue = node.value as YAMLKeyValue
        val psiFile = servicePsi.containingFile
        val project = psiFile.project

        return DockerLocalServerRuntimesService.getInstance(project).getComposeServiceRuntimes(psiFile, servicePsi.keyText)
    }
}
