/*
 * Tree node that holds one tool category as its user object and has its check box set at
 * construction.
 */
package com.telsaria.mcp.server.settings

import com.telsaria.mcp.server.McpToolCategory
import com.intellij.ui.CheckedTreeNode

/**
 * A category of the tools tree: its tools are the children; checked while any of them is.
 */
class CategoryNode(val category: McpToolCategory, checked: Boolean) : CheckedTreeNode(category) {

    init {
        // The constructor argument becomes the initial state; later changes go through the
        // inherited isChecked.
        isChecked = checked
    }
}
