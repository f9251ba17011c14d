@file:JvmName("StructureKeysKt")

package com.telsaria.ampintellij.ui.structure

import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Null when the event context carries no structure node.
 */
fun AnActionEvent.node(): NodeDescriptor<*>? {
    return this.getData<NodeDescriptor<*>>(StructureKeys.STRUCTURE_NODE)
}

/**
 * Returns null when the node is missing or is not a T.
 */
inline fun <reified T> AnActionEvent.nodeOfClass(): T? {
    return this.node() as? T
}

/**
 * False both when no node exists and when it is of another type.
 */
inline fun <reified T> AnActionEvent.isNodeOfClass(): Boolean {
    return (this.node() as? T) != null
}
