/*
 * Declares the data keys through which structure-tree actions get the selected node, view pane,
 * action filter and view settings, plus helpers that read the node from an action event.
 */
package com.telsaria.ampintellij.ui.structure

import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.AnActionEvent

object StructureKeys {
    @JvmField
    val STRUCTURE_NODE: DataKey<NodeDescriptor<*>> = DataKey.create<NodeDescriptor<*>>("telsaria.structure.Node")
    @JvmField
    val STRUCTURE_VIEW: DataKey<HProjectViewPane> = DataKey.create<HProjectViewPane>("telsaria.structure.view")
    @JvmField
    val ACTION_FILTER: DataKey<ActionFilter> = DataKey.create("telsaria.action.filter")
    val VIEW_SETTINGS: DataKey<ViewSettings> = DataKey.create("telsaria.structure.view.settings")
}

/**
 * Returns null when the event's data context holds no node.
 */
fun AnActionEvent.node(): NodeDescriptor<*>? {
    return this.getData<NodeDescriptor<*>>(StructureKeys.STRUCTURE_NODE)
}

/**
 * The reified safe cast yields null both when no node is present and when it is of another type.
 */
inline fun <reified T> AnActionEvent.nodeOfClass(): T? {
    return this.node() as? T
}

inline fun <reified T> AnActionEvent.isNodeOfClass(): Boolean {
    return (this.node() as? T) != null
}
