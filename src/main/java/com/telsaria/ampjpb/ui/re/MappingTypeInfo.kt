package com.telsaria.ampjpb.ui.re

import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.ColumnInfo

import javax.swing.JTable
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer
import javax.swing.tree.DefaultMutableTreeNode

open class MappingTypeInfo(private val entityPackageName: String, val entityType: DomainEntityType)
    : ColumnInfo<DefaultMutableTreeNode, AttrMappingType>("Mapping Type") {

    /**
     * This is built on the first getEditor call and then reused for every row; because it is open,
     * subclasses can override it.
     */
    protected open val cellEditor: MappingTypeTableCellEditor by lazy {
        MappingTypeTableCellEditor(entityPackageName, entityType)
    }

    override fun valueOf(item: DefaultMutableTreeNode?): AttrMappingType? {
        return (item as? DbColumnTreeNode)?.attrMappingType
    }

    override fun isCellEditable(item: DefaultMutableTreeNode?): Boolean {
        val attr = (item as? DbColumnTreeNode) ?: return false
        return attr.isEnabled
    }

    override fun setValue(item: DefaultMutableTreeNode?, value: AttrMappingType?) {
        (item as? DbColumnTreeNode)?.attrMappingType = value
    }

    override fun getColumnClass(): Class<*> {
        return AttrMappingType::class.java
    }

    override fun getEditor(item: DefaultMutableTreeNode?): TableCellEditor {
        // Rows that are not columns set dbColumn to null, so the shared editor doesn't keep the
        // previously edited row.
        cellEditor.dbColumn = if (item is DbColumnTreeNode) item else null
        return cellEditor
    }

    override fun getRenderer(item: DefaultMutableTreeNode?): TableCellRenderer {
        return object : ColoredTableCellRenderer() {
            override fun customizeCellRenderer(table: JTable, value: Any?,
                                               selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {

                (table as? DbColumnsTable)?.getDbColumn(row)
                    ?.also {column ->
                        val mt = column.attrMappingType
                        val attr = if(mt == AttrMappingType.Todo)
                            SimpleTextAttributes(0, JpbColor.YELLOW)
                        else
                            SimpleTextAttributes.REGULAR_ATTRIBUTES

                        append(mt.toString(), attr)
                    }
            }
        }
    }
}
