/*
 * Fills the hooks of MergeColumnPanel for a panel whose own change is a drop: isCreateChange
 * answers false, the caption names addColumn, and a node chosen from the drop-down is merged with
 * this panel's targetNode.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.intellij.psi.xml.XmlTag

import javax.swing.tree.DefaultMutableTreeNode

class MergeDropColumnPanel(dialog: ChangeLogPreviewDialog,
                           dropColumnNode: DefaultMutableTreeNode) : MergeColumnPanel(dialog, dropColumnNode) {

    init {
        init()
    }

    override fun getDropDownCaption(): String {
        return "Merge with addColumn"
    }

    override fun isCreateChange(): Boolean {
        return false
    }

    override fun updateXmlTag(selectedNode: DefaultMutableTreeNode) {
        updateXmlTag(targetNode, selectedNode)
    }

    /**
     * The old name comes from this change's own columnName attribute, and the new name comes from
     * the name attribute of the chosen tag.
     */
    override fun getOldColumnName(targetXmlTag: XmlTag?):String? {
        return targetXmlTag?.getAttributeValue("columnName")
    }

    override fun getNewColumnName(valueTag: XmlTag?): String? {
        return getAttrValueFromAddTag(valueTag, "name")
    }
}
