/*
 * Base for items in the Helm service view. It keeps one view node per parent node, creating each
 * lazily, and turns refresh and removal into service view events for every node created so far.
 * Disposal only sets a flag that callers can check.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources

import com.telsaria.ampintellij.kubernetes.KubernetesMainCoroutineScopeHolder
import com.telsaria.ampintellij.kubernetes.helm.view.HelmServiceViewContributor
import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmNode
import com.intellij.execution.services.ServiceEventListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

import kotlinx.coroutines.CoroutineScope

abstract class ResourceBase<TNode : HelmNode> (
    val project: Project
) : Disposable {
    protected val myCoroutineScope: CoroutineScope = KubernetesMainCoroutineScopeHolder.createChildScope()

    /**
     * Keyed by parent, so the same item can appear under several parents, each with its own node.
     */
    protected val myViewNodes = mutableMapOf<HelmNode, TNode>()

    private var myIsDisposed = false
    val isDisposed: Boolean
        get() = myIsDisposed

    fun getViewNode(parent: HelmNode): TNode {
        // computeIfAbsent calls createViewNode once per parent; later calls with the same parent
        // return the cached node.
        return myViewNodes.computeIfAbsent(parent) { createViewNode() }
    }

    abstract fun createViewNode(): TNode

    open fun isLeaf(): Boolean {
        return false
    }

    open fun refresh() {
        refreshView()
    }

    fun refreshView(withChildren: Boolean = true) {
        if (myViewNodes.isNotEmpty()) {
            for ((_, viewNode) in myViewNodes) {
                // A non-leaf item with withChildren set sends a structure-changed event. Leaves,
                // or calls with withChildren false, send a plain changed event.
                ApplicationManager.getApplication().messageBus.syncPublisher(ServiceEventListener.TOPIC).handle(
                    ServiceEventListener.ServiceEvent.createEvent(
                        if (!isLeaf() && withChildren) ServiceEventListener.EventType.SERVICE_STRUCTURE_CHANGED else ServiceEventListener.EventType.SERVICE_CHANGED,
                        viewNode,
                        HelmServiceViewContributor::class.java)
                )
            }
        }
    }

    fun removeView() {
        for ((_, node) in myViewNodes) {
            // These events are published on the project's message bus, whereas refreshView uses
            // the application bus.
            project.messageBus.syncPublisher(ServiceEventListener.TOPIC).handle(
                ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_REMOVED, node, HelmServiceViewContributor::class.java)
            )
        }
    }

    override fun dispose() {
        myIsDisposed = true
    }
}
