/*
 * Base for panels that show one change node inside the preview dialog and can offer a merge panel
 * for a given change tag name.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Component
import javax.swing.tree.DefaultMutableTreeNode

abstract class AbstractChangePanel(
    val dialog: ChangeLogPreviewDialog,
    val changeNode: DefaultMutableTreeNode
) : BorderLayoutPanel(10, 4) {

    /**
     * Returns null when the dialog's tree reports no intention for this node and tag, or when the
     * tag has no matching merge panel.
     */
    protected fun createAntagonistChangePanel(tagName: String): Component? {
        val tree = dialog.tree
        if (!tree.isNodeContainsIntentions(changeNode, tagName)) {
            return null
        }

        return when (tagName) {
            "createSequence" -> MergeCreateSequencePanel(dialog, changeNode)
            "dropTable" -> MergeDropTablePanel(dialog, changeNode)
            "createTable" -> MergeCreateTablePanel(dialog, changeNode)
            "addColumn" -> MergeAddColumnPanel(dialog, changeNode)
            "dropColumn" -> MergeDropColumnPanel(dialog, changeNode)
            "dropSequence" -> MergeDropSequencePanel(dialog, changeNode)
            else -> null
        }
    }
}
