/*
 * Leaf checkbox node wrapping one plugin, with its checked state set when it is built.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import com.intellij.ui.CheckedTreeNode

internal class GrafanaPluginCheckedNode(val plugin: GrafanaPlugin, checked: Boolean) : CheckedTreeNode() {
    init {
        allowsChildren = false
        isChecked = checked
    }
}
