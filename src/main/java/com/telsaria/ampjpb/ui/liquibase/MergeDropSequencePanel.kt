/*
 * Drop-side variant of MergeSequencePanel: because isCreateChange is false, the drop-down lists
 * create-sequence changes, and the chosen one is merged with targetNode.
 */
package com.telsaria.ampjpb.ui.liquibase

import javax.swing.tree.DefaultMutableTreeNode

class MergeDropSequencePanel(dialog: ChangeLogPreviewDialog,
                             dropColumnNode: DefaultMutableTreeNode) : MergeSequencePanel(dialog, dropColumnNode) {

    init {
        init()
    }

    override fun getDropDownCaption(): String {
        return "Merge with createSequence (convert to renameSequence)"
    }

    override fun isCreateChange(): Boolean {
        return false
    }

    override fun updateXmlTag(selectedNode: DefaultMutableTreeNode) {
        // targetNode fills the drop role and the chosen node fills the create role.
        updateXmlTag(targetNode, selectedNode)
    }
}
