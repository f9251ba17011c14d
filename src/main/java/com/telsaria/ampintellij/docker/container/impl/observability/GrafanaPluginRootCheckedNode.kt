/*
 * Builds a two-level checkbox tree, with plugins grouped by type name under category nodes and
 * each plugin as a leaf.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import com.intellij.ui.CheckedTreeNode

internal class GrafanaPluginRootCheckedNode : CheckedTreeNode() {
    companion object {
        fun createRoot(plugins: List<GrafanaPlugin>, selectedPlugins: List<GrafanaPlugin>): CheckedTreeNode {
            val rootNode = CheckedTreeNode()
            // groupBy keeps first-seen order of type names and of plugins within each group; empty
            // input gives a childless root.
            plugins.groupBy { it.typeName }.forEach { (typeName, plugins) ->
                val category = GrafanaPluginCategoryNode(typeName)
                plugins.forEach {
                    // Equality covers all fields, so a name-only plugin matches only a plugin
                    // whose other fields are also empty.
                    val checked = selectedPlugins.contains(it)
                    category.add(GrafanaPluginCheckedNode(it, checked))
                }
                rootNode.add(category)
            }

            return rootNode
        }
    }
}
