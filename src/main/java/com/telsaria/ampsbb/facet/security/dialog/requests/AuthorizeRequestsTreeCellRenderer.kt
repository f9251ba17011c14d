/*
 * Draws each tree row by letting the node's configurable write its own colored text.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.intellij.openapi.ui.MasterDetailsComponent
import javax.swing.JTree

class AuthorizeRequestsTreeCellRenderer : MasterDetailsComponent.MyColoredTreeCellRenderer() {
    override fun customizeCellRenderer(
        tree: JTree,
        value: Any?,
        selected: Boolean,
        expanded: Boolean,
        leaf: Boolean,
        row: Int,
        hasFocus: Boolean
    ) {
        // Values that are not MyNode, and configurables that are not ColoredTextBuilder, leave the
        // row without text.
        val node = value as? MasterDetailsComponent.MyNode ?: return
        val configurable = node.configurable
        if (configurable is ColoredTextBuilder) {
            configurable.buildColoredText(this)
        }
    }
}
