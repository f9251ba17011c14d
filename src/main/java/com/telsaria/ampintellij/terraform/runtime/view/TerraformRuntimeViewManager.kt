/*
 * Keeps one runtime node per Terraform configuration, keyed by canonical path, and tells the
 * Services view when nodes appear or are removed. getOrCreateNode reuses an existing node or
 * creates one and publishes a service-added event for TerraformServiceViewContributor. removeNode
 * drops the entry, publishes a removal event, then disposes the node. The contributor reads
 * getAllNodes to fill the view, and disposing the manager disposes every node still held.
 */
package com.telsaria.ampintellij.terraform.runtime.view

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.canonicalPath
import com.intellij.execution.services.ServiceEventListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.toCanonicalPath
import com.intellij.openapi.vfs.VirtualFile

@Service(Service.Level.PROJECT)
class TerraformRuntimeViewManager(private val project: Project) : Disposable {

    // Runtime nodes keyed by the canonical path of their configuration
    private val myRuntimeNodes: MutableMap<String, TerraformRuntimeNode> = mutableMapOf()

    /**
     * Returns a copy of the values, so callers can iterate it while nodes are added or removed.
     */
    fun getAllNodes() = myRuntimeNodes.values.toList()

    fun getNode(tfConfiguration: TFConfiguration): TerraformRuntimeNode? {
        return myRuntimeNodes[tfConfiguration.canonicalPath]
    }

    fun getOrCreateNode(tfConfiguration: TFConfiguration): TerraformRuntimeNode {
        // A known path returns the stored node without publishing anything, so each path gets at
        // most one node and one added event.
        getNode(tfConfiguration)?.let { return it }
        val runtimeNode = TerraformRuntimeNode(project, tfConfiguration)
        myRuntimeNodes[tfConfiguration.canonicalPath] = runtimeNode
        // The node is stored in the map before the synchronous event is sent, so it is already
        // present while listeners run.
        ApplicationManager.getApplication().messageBus.syncPublisher(ServiceEventListener.TOPIC).handle(
            ServiceEventListener.ServiceEvent.createServiceAddedEvent(
                runtimeNode,
                TerraformServiceViewContributor::class.java,
                null
            )
        )
        return runtimeNode
    }

    fun removeNode(virtualFile: VirtualFile) {
        // The key is built from the file's canonical NIO path, so it must match what
        // canonicalPath gave when the node was added; an unknown path is ignored.
        val removedNode = myRuntimeNodes.remove(virtualFile.toNioPath().toCanonicalPath()) ?: return
        ApplicationManager.getApplication().messageBus.syncPublisher(ServiceEventListener.TOPIC).handle(
            ServiceEventListener.ServiceEvent.createEvent(
                ServiceEventListener.EventType.SERVICE_REMOVED,
                removedNode,
                TerraformServiceViewContributor::class.java
            )
        )
        // The node is disposed only after the removal event, so listeners receive it before it is
        // torn down.
        removedNode.dispose()
    }

    override fun dispose() {
        myRuntimeNodes.values.forEach { it.dispose() }
    }

    companion object {
        fun getInstance(project: Project): TerraformRuntimeViewManager {
            return project.service<TerraformRuntimeViewManager>()
        }
    }
}
