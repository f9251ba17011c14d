/*
 * Draws each row of the Grafana plugin tree as plain text: the category name for category nodes
 * and the plugin name for plugin nodes, and no text for any other node.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import com.intellij.ui.CheckboxTree

import javax.swing.JTree

class GrafanaPluginTreeCellRenderer : CheckboxTree.CheckboxTreeCellRenderer(false) {

    override fun customizeRenderer(
        tree: JTree, value: Any, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean
    ) {
        // The cast throws `ClassCastException` when the renderer is used on any tree other than
        // `GrafanaPluginsCheckboxTree`.
        tree as GrafanaPluginsCheckboxTree

        if (value is GrafanaPluginCategoryNode) {
            textRenderer.append(value.categoryName)
        } else if (value is GrafanaPluginCheckedNode) {
            textRenderer.append(value.plugin.name)
        }
    }
}
