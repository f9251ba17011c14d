/*
 * Draws each tree row's text. A category node shows its display name in bold. A tool node shows
 * its name followed, in gray, by the first non-blank line of its default description. Other node
 * values get no text.
 */
package com.telsaria.mcp.server.settings

import com.intellij.ui.CheckboxTree
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTree

internal class McpToolsTreeCellRenderer : CheckboxTree.CheckboxTreeCellRenderer(false) {

    override fun customizeRenderer(
        tree: JTree,
        value: Any,
        selected: Boolean,
        expanded: Boolean,
        leaf: Boolean,
        row: Int,
        hasFocus: Boolean
    ) {
        when (value) {
            is CategoryNode -> {
                textRenderer.append(value.category.displayName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
            }
            is ToolNode -> {
                textRenderer.append(value.tool.name)
                // For example, a description of "\n  Reads a file\nMore" yields the summary "Reads
                // a file"; an all-blank description yields null and adds nothing.
                val summary = value.tool.defaultDescription.lineSequence()
                    .firstOrNull { it.isNotBlank() }
                    ?.trim()
                if (!summary.isNullOrEmpty()) {
                    textRenderer.append("  $summary", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }
        }
    }
}
