/*
 * Extension functions on AnActionEvent that pass place checks to DeploymentActionLocationService
 * and, inside a navigator context menu, test the selected node by class or by a caller's
 * predicate.
 */
package com.telsaria.ampdepl.action

import com.telsaria.ampintellij.ui.structure.node
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import kotlin.reflect.KClass

fun AnActionEvent.isGlobalActionPlace(): Boolean {
    // An event with no project returns false before any service lookup.
    val projectService = DeploymentActionLocationService.getInstance(project ?: return false)
    return projectService.isGlobalActionPlace(this)
}

fun AnActionEvent.isNavigatorContextMenu(): Boolean {
    val projectService = DeploymentActionLocationService.getInstance(project ?: return false)
    return projectService.isNavigatorContextMenu(this)
}

fun AnActionEvent.isNodeContextMenu(vararg nodeClasses: KClass<*>): Boolean {
    // The place check runs first, so node() is read only inside a navigator context menu, and a
    // missing node also gives false.
    if (!isNavigatorContextMenu()) {
        return false
    }
    val node = node() ?: return false
    // With no classes passed, any() is false, so the call returns false.
    return nodeClasses.any { it.isInstance(node) }
}

fun AnActionEvent.isNavigatorPopupWithSelectedNode(predicate: (NodeDescriptor<*>) -> Boolean): Boolean {
    if (!isNavigatorContextMenu()) {
        return false
    }
    val node = node() ?: return false
    return predicate(node)
}
