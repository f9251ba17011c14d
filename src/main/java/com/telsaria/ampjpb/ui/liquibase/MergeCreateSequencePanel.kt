/*
 * Merge panel for a createSequence change; it initialises on construction and passes the chosen
 * popup node first and its own target node second to the two-argument updateXmlTag.
 */
package com.telsaria.ampjpb.ui.liquibase

import javax.swing.tree.DefaultMutableTreeNode

class MergeCreateSequencePanel(dialog: ChangeLogPreviewDialog,
                               addColumnNode: DefaultMutableTreeNode
) : MergeSequencePanel(dialog, addColumnNode) {

    init {
        init()
    }

    override fun getDropDownCaption(): String {
        return "Merge with dropSequence (convert to renameSequence)"
    }

    override fun isCreateChange(): Boolean = true

    override fun updateXmlTag(selectedNode: DefaultMutableTreeNode) {
        updateXmlTag(selectedNode, targetNode)
    }
}
