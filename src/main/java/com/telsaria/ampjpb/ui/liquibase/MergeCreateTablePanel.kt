/*
 * Merge panel for a createTable change; it initialises on construction and passes the chosen popup
 * node first and its own target node second to the two-argument updateXmlTag.
 */
package com.telsaria.ampjpb.ui.liquibase

import javax.swing.tree.DefaultMutableTreeNode

class MergeCreateTablePanel(dialog: ChangeLogPreviewDialog,
                            createTableNode: DefaultMutableTreeNode
) : MergeTablePanel(dialog, createTableNode) {

    init {
        init()
    }

    override fun getDropDownCaption(): String {
        return "Merge with dropTable (convert to renameTable)"
    }

    override fun isCreateChange(): Boolean = true

    override fun updateXmlTag(selectedNode: DefaultMutableTreeNode) {
        updateXmlTag(selectedNode, targetNode)
    }
}
