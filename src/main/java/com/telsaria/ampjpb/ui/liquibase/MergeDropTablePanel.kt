/*
 * Drop-side variant of MergeTablePanel: because isCreateChange is false, the drop-down offers
 * create-table changes, and the chosen one is merged with targetNode into a renameTable.
 */
package com.telsaria.ampjpb.ui.liquibase

import javax.swing.tree.DefaultMutableTreeNode

class MergeDropTablePanel(dialog: ChangeLogPreviewDialog, dropTableNode: DefaultMutableTreeNode) : MergeTablePanel(dialog, dropTableNode){

    init {
        init()
    }

    override fun getDropDownCaption(): String {
        return "Merge with createTable (convert to renameTable)"
    }

    override fun isCreateChange(): Boolean {
        return false
    }

    override fun updateXmlTag(selectedNode: DefaultMutableTreeNode) {
        // targetNode is the drop side and the chosen node is the create side.
        updateXmlTag(targetNode, selectedNode)
    }
}
