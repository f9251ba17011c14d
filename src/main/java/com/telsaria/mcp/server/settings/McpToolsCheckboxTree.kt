/*
 * Shows discovered tools in a checkbox tree grouped by category, and keeps a shared mutable set of
 * disabled tool names in step with the check marks. When a tool is checked, everything it depends
 * on is also checked, transitively. When a tool is unchecked, every tool that depends on it is
 * unchecked too. Cascades write the set first and then change node states while a guard flag is
 * raised, so the callbacks they trigger do not cascade again.
 */
package com.telsaria.mcp.server.settings

import com.telsaria.mcp.server.DiscoveredTool
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckboxTreeBase
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.TreeUIHelper
import com.intellij.util.containers.Convertor
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath

class McpToolsCheckboxTree(
    private val allTools: List<DiscoveredTool>,
    private val disabledTools: MutableSet<String>,
    private val onToolSelected: (DiscoveredTool?) -> Unit
) : CheckboxTree(
    McpToolsTreeCellRenderer(),
    createRoot(allTools, disabledTools),
    CheckboxTreeBase.CheckPolicy(true, true, true, true)
) {

    /**
     * Inverts dependsOn so each prerequisite maps to the tools that list it; if B and C depend on
     * A, then A maps to [B, C].
     */
    private val dependentsOf: Map<String, List<String>> = allTools
        .flatMap { tool -> tool.dependsOn.map { it to tool.name } }
        .groupBy({ it.first }, { it.second })
    private val prerequisitesOf: Map<String, List<String>> = allTools.associate { it.name to it.dependsOn }
    /**
     * True only inside setToolsChecked, so that node changes made there skip the cascade in
     * onNodeStateChanged.
     */
    private var adjustingDependencies = false

    init {
        TreeUtil.expandAll(this)
        addTreeSelectionListener {
            // Passes null when nothing is selected or only a category node is selected.
            onToolSelected(getSelectedNodes(ToolNode::class.java, null).firstOrNull()?.tool)
        }
    }

    override fun installSpeedSearch() {
        TreeUIHelper.getInstance().installTreeSpeedSearch(
            this,
            Convertor<TreePath, String> { path ->
                when (val node = path.lastPathComponent) {
                    is ToolNode -> node.tool.name
                    is CategoryNode -> node.category.displayName
                    else -> null
                }
            },
            true
        )
    }

    override fun onNodeStateChanged(node: CheckedTreeNode?) {
        // Category toggles skip this block and still reach super, which is left to handle them.
        if (node is ToolNode && !adjustingDependencies) {
            setEnabled(disabledTools, node.tool.name, node.isChecked)
            if (node.isChecked) {
                // If A depends on B and B depends on C, checking A enables B and C.
                setToolsChecked(closure(prerequisitesOf, node.tool.name), true)
            } else {
                // With the same chain, unchecking C disables B and then A.
                setToolsChecked(closure(dependentsOf, node.tool.name), false)
            }
            repaint()
        }
        super.onNodeStateChanged(node)
    }

    /**
     * Rebuilds every node from disabledTools, so changes made to the set elsewhere show up; the
     * tree is then expanded again.
     */
    fun refresh() {
        (model as DefaultTreeModel).setRoot(createRoot(allTools, disabledTools))
        (model as DefaultTreeModel).reload()
        TreeUtil.expandAll(this)
    }

    private fun setToolsChecked(toolNames: Set<String>, checked: Boolean) {
        if (toolNames.isEmpty()) {
            return
        }

        adjustingDependencies = true
        try {
            toolNames.forEach { toolName ->
                setEnabled(disabledTools, toolName, checked)
            }
            // The set is updated before the nodes, so a name that has no node is still recorded.
            toolNodes()
                .filter { it.tool.name in toolNames }
                .forEach { setNodeState(it, checked) }
        } finally {
            adjustingDependencies = false
        }
    }

    private fun toolNodes(): List<ToolNode> {
        val result = mutableListOf<ToolNode>()
        collectToolNodes(result, model.root as TreeNode)
        return result
    }

    /**
     * disabledTools holds only unchecked tools, so enabling a tool removes its name and disabling
     * one adds it.
     */
    private fun setEnabled(toolSet: MutableSet<String>, toolName: String, enabled: Boolean) {
        if (enabled) {
            toolSet.remove(toolName)
        } else {
            toolSet.add(toolName)
        }
    }

    // All names transitively reachable from [from] through the given edges, excluding [from] itself.
    private fun closure(map: Map<String, List<String>>, from: String): Set<String> {
        val result = LinkedHashSet<String>()
        val queue = ArrayDeque(map[from].orEmpty())
        while (queue.isNotEmpty()) {
            val current = queue.removeFirst()
            // Skipping from, and stopping when add returns false, keeps dependency cycles from
            // looping forever.
            if (current != from && result.add(current)) {
                queue.addAll(map[current].orEmpty())
            }
        }
        return result
    }

    private fun collectToolNodes(result: MutableList<ToolNode>, node: TreeNode) {
        if (node is ToolNode) {
            result += node
        }
        for (index in 0 until node.childCount) {
            collectToolNodes(result, node.getChildAt(index))
        }
    }

    companion object {
        private fun createRoot(tools: List<DiscoveredTool>, disabledTools: Set<String>): CheckedTreeNode {
            val root = CheckedTreeNode()
            tools
                .groupBy { it.category }
                .toSortedMap()
                .forEach { (category, categoryTools) ->
                    val categoryNode = CategoryNode(
                        category,
                        categoryTools.any { it.name !in disabledTools }
                    )
                    categoryTools.sortedBy { it.name }.forEach { tool ->
                        categoryNode.add(ToolNode(tool, tool.name !in disabledTools))
                    }
                    root.add(categoryNode)
                }
            return root
        }
    }
}
