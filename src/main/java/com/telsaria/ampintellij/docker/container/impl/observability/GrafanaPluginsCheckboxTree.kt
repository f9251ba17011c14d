/*
 * Shows Grafana plugins as a checkbox tree grouped by category, with the nodes built by
 * `GrafanaPluginRootCheckedNode.createRoot`. The checked plugins are kept in a list of the tree's
 * own, started from `selectedPlugins`. Checkbox changes update that list and pass it to
 * `updateSelectedPanel`, while row selection drives `updateInfoPanel`. `filter` rebuilds the whole
 * tree from that list, and `uncheckNodeByData` lets outside code drop a plugin.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.util.ui.tree.TreeUtil

import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

class GrafanaPluginsCheckboxTree(
        val plugins: List<GrafanaPlugin>,
        selectedPlugins: List<GrafanaPlugin>,
        updateInfoPanel: (plugin: GrafanaPlugin?) -> Unit,
        private val updateSelectedPanel: (plugins: List<GrafanaPlugin>) -> Unit
) : CheckboxTree(GrafanaPluginTreeCellRenderer(), GrafanaPluginRootCheckedNode.createRoot(plugins, selectedPlugins)) {

    /**
     * This list, not the tree nodes, holds the checked state, because `filter` throws the nodes
     * away and creates new ones.
     */
    private val localSelectedPlugins = mutableListOf<GrafanaPlugin>()

    init {
        localSelectedPlugins.addAll(selectedPlugins.toList())
        addTreeSelectionListener {
            val selectedNodes = getSelectedNodes(GrafanaPluginCheckedNode::class.java, null)
            val selectedCatNodes = getSelectedNodes(GrafanaPluginCategoryNode::class.java, null)

            // Plugin nodes win over category nodes. With several rows selected, only the first one
            // is shown. A category is shown as a `GrafanaPlugin` made from its name alone.
            if (selectedNodes.isNotEmpty()) {
                val firstNode = selectedNodes.first()
                updateInfoPanel(firstNode.plugin)
            } else if (selectedCatNodes.isNotEmpty()) {
                val firstNode = selectedCatNodes.first()
                updateInfoPanel(GrafanaPlugin(firstNode.categoryName))
            } else {
                updateInfoPanel(null)
            }
        }
    }

    /**
     * Checking a node adds its plugin and unchecking removes the first equal entry. Nodes that are
     * not plugin nodes skip the list and the callback.
     */
    override fun onNodeStateChanged(node: CheckedTreeNode?) {
        if (node is GrafanaPluginCheckedNode) {
            if (node.isChecked) {
                localSelectedPlugins.add(node.plugin)
            } else {
                localSelectedPlugins.remove(node.plugin)
            }
            // Hands over the live mutable list, not a copy.
            updateSelectedPanel(localSelectedPlugins)
        }
        super.onNodeStateChanged(node)
    }

    fun filter(filterString: String) {
        val modelRoot = model.root as DefaultMutableTreeNode
        val model = model as DefaultTreeModel
        modelRoot.removeAllChildren()
        // The match is a case-insensitive substring test on the name, so "pie" matches "Piechart".
        // An empty filter keeps every plugin.
        val filteredPlugins = plugins.filter { it.name.lowercase().contains(filterString.lowercase()) }
        // The new nodes get their checks from `localSelectedPlugins`, so a plugin hidden by one
        // filter is still checked when it shows up again.
        val filteredRoot = GrafanaPluginRootCheckedNode.createRoot(filteredPlugins, localSelectedPlugins)
        model.setRoot(filteredRoot)
        model.reload()
        repaint()
        // Expands every node so that all matches are visible after the rebuild.
        TreeUtil.expandAll(this)
    }

    /**
     * Returns the live list, which later checkbox changes will modify.
     */
    fun getData(): List<GrafanaPlugin> {
        return localSelectedPlugins
    }

    fun uncheckNodeByData(plugin: GrafanaPlugin) {
        val root = model.root as DefaultMutableTreeNode
        val node = TreeUtil.findNode(root) {
            it is GrafanaPluginCheckedNode && it.plugin == plugin
        }
        if (node != null) {
            (node as GrafanaPluginCheckedNode).isChecked = false
        }
        // The plugin is removed from the list even when no node was found, for example when the
        // current filter hides it.
        localSelectedPlugins.remove(plugin)
    }
}
