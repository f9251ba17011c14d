/*
 * Supplies the "Attribute" column of a tree table whose rows are DbColumnTreeNode items, and
 * returns no value, editor or renderer for any other node. The cell shows the first non-null of
 * the suitable parent attribute, the typed attribute name and the node's own attribute. A node
 * without a suitable parent attribute that has only one option gets a one-click text field, and
 * setValue stores the typed name. Every other editable node gets AttributeCellEditor, which
 * receives the project and the optional relation panel.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.ui.re.bulk.RelationPanel
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.ColumnInfo
import javax.swing.DefaultCellEditor
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer
import javax.swing.tree.DefaultMutableTreeNode

class AttributeInfo(val project: Project, private val relationPanel: RelationPanel?) : ColumnInfo<DefaultMutableTreeNode, Any>("Attribute") {

    override fun valueOf(item: DefaultMutableTreeNode?): Any? {
        return if (item is DbColumnTreeNode) {
            item.suitableParentAttribute ?: item.attributeName ?: item.attribute
        } else
            null
    }

    /**
     * A single-option node that already has a suitable parent attribute is read-only, because
     * there is nothing else to choose.
     */
    override fun isCellEditable(item: DefaultMutableTreeNode?) =
        item is DbColumnTreeNode && item.isEnabled() && (!isSingleSelectionOption(item) || item.suitableParentAttribute == null)

    override fun getEditor(item: DefaultMutableTreeNode?): TableCellEditor? {
        if (item !is DbColumnTreeNode) {
            return null
        }
        return if (item.suitableParentAttribute == null && isSingleSelectionOption(item)) {
            DefaultCellEditor(JBTextField()).apply {
                clickCountToStart = 1
            }
        } else AttributeCellEditor(item, project, relationPanel)
    }

    /**
     * Counts the options as possible parents, plus one for the suitable parent if there is one,
     * plus one for the node's own attribute unless it is an id and a suitable parent exists. For
     * example, no parents at all gives 1+0 = 1, so true; a non-id attribute with a suitable parent
     * and no other parents gives 1+0+1 = 2, so false.
     */
    private fun isSingleSelectionOption(item: DbColumnTreeNode?): Boolean {
        if (item == null) return false
        val isIdAttribute = if (item.attribute.isId() && item.suitableParentAttribute != null) 0 else 1
        var availableOptionsSize = isIdAttribute + item.possibleParentAttributes.size
        if (item.suitableParentAttribute != null) availableOptionsSize++

        return availableOptionsSize == 1
    }

    override fun getRenderer(item: DefaultMutableTreeNode?): TableCellRenderer? {
        return if (item is DbColumnTreeNode) {
            AttributeCellRenderer()
        } else null
    }

    override fun setValue(item: DefaultMutableTreeNode, value: Any?) {
        if (value is String) {
            (item as? DbColumnTreeNode)?.attributeName = value
        }
    }
}
