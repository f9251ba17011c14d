/*
 * Merges an addColumn change with a chosen dropColumn. It reports itself as the creating side. It
 * reads the old column name from the add tag's name attribute and the new one from a value tag's
 * columnName attribute.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode

class MergeAddColumnPanel(dialog: ChangeLogPreviewDialog, addColumnNode: DefaultMutableTreeNode) : MergeColumnPanel(dialog, addColumnNode) {
    init {
        init()
    }

    override fun getDropDownCaption(): String {
        return "Merge with dropColumn"
    }

    override fun isCreateChange(): Boolean {
        return true
    }


    /**
     * Passes targetNode as the second node to the two-argument overload.
     */
    override fun updateXmlTag(selectedNode: DefaultMutableTreeNode) {
        updateXmlTag(selectedNode, targetNode)
    }

    override fun getOldColumnName(targetXmlTag: XmlTag?): String? {
        return getAttrValueFromAddTag(targetXmlTag, "name")
    }

    override fun getNewColumnName(valueTag: XmlTag?): String? {
        return valueTag?.getAttributeValue("columnName")
    }
}
