/*
 * A childless tree node that wraps one discovered tool and starts with the given checked state.
 */
package com.telsaria.mcp.server.settings

import com.telsaria.mcp.server.DiscoveredTool
import com.intellij.ui.CheckedTreeNode

class ToolNode(val tool: DiscoveredTool, checked: Boolean) : CheckedTreeNode(tool) {

    init {
        allowsChildren = false
        isChecked = checked
    }
}
