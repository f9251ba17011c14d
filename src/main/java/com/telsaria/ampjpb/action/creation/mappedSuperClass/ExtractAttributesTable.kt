/*
 * Builds a Swing table over a list of entity attributes so the user can tick attributes and adjust
 * each one's column name, nullability and uniqueness. The model's column list fixes the column
 * order, and the COLUMN_ constants must match it. The init block puts checkbox rendering on the
 * Boolean columns and then fills the model with one ExtractAttributeInfo per attribute. Edits
 * write straight back into those ExtractAttributeInfo objects through the setters given in the
 * column list.
 */
package com.telsaria.ampjpb.action.creation.mappedSuperClass

import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * One row per attribute of the entity with a checkbox (the attribute named at the start is
 * checked) and its column name, nullability and uniqueness, editable for attributes mapped to a
 * column; for the others these cells stay empty (null).
 */
class ExtractAttributesTable(attributes: List<EntityAttribute>, selectedAttrName: String?) : JPanel(BorderLayout()) {

    val model = object : JpbAbstractTableModel<ExtractAttributeInfo>() {
        init {
            init()
        }

        // The order of this list defines the column indexes: 0 checkbox, 1 attribute name, 2
        // column name, 3 nullable, 4 unique. The checkbox column has a null header, and the
        // column-name column has no constant.
        override fun createColumnMetaInfo(): List<ColumnMetaInfo<ExtractAttributeInfo, *>> = listOf(
            EditableColumnMetaInfo<ExtractAttributeInfo, Boolean>(null, { it.isSelected }, { it, value -> it.isSelected = value }, Boolean::class.java),
            ColumnMetaInfo<ExtractAttributeInfo, String>(EntityResourceBundle.message("attribute"), { it.entityAttribute.name }, String::class.java),
            EditableColumnMetaInfo<ExtractAttributeInfo, String>(LiquibaseResourceBundle.message("column.name"), { it.columnName },
                { it, value -> it.columnName = value }, String::class.java),
            EditableColumnMetaInfo<ExtractAttributeInfo, Boolean>(EntityResourceBundle.message("nullable"), { it.nullable },
                { it, value -> it.nullable = value }, Boolean::class.java),
            EditableColumnMetaInfo<ExtractAttributeInfo, Boolean>("Unique", { it.unique }, { it, value -> it.unique = value }, Boolean::class.java)
        )

        // The checkbox is always editable and the attribute name never is. The other three cells
        // are editable only when they hold a value. Example: an attribute without a column has
        // null in columns 2 to 4, so those cells stay read-only while its checkbox can still be
        // ticked.
        override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean =
            columnIndex == COLUMN_SELECTED || (columnIndex != COLUMN_ATTRIBUTE && getValueAt(rowIndex, columnIndex) != null)
    }

    /**
     * Lazy, so the table is first built in the init block below, after model already exists. Its
     * row height is scaled to the screen's scaling factor.
     */
    val table: JBTable by lazy {
        JBTable(model).apply {
            rowHeight = JBUI.scale(32)
            visibleRowCount = JBUI.scale(7)
        }
    }

    init {
        // Only the Boolean columns get checkbox rendering and editing; the column-name column
        // keeps the default text editor.
        for (column in listOf(COLUMN_SELECTED, COLUMN_NULLABLE, COLUMN_UNIQUE)) {
            with(table.columnModel.getColumn(column)) {
                cellRenderer = BooleanTableCellRenderer()
                cellEditor = JBTable.createBooleanEditor()
            }
        }
        // Limits the checkbox column to 30 pixels.
        table.columnModel.getColumn(COLUMN_SELECTED).maxWidth = 30

        // An attribute starts ticked only when its name equals selectedAttrName.
        model.setData(attributes.map { attribute ->
            val column = attribute.column
            // Nullable is the inverse of mandatory. Column, nullable and unique are all null when
            // the attribute has no column, which is what makes isCellEditable lock those cells.
            // Example: a mandatory, non-unique attribute with a column gets nullable false and
            // unique false.
            ExtractAttributeInfo(
                attribute.name == selectedAttrName,
                attribute,
                column,
                column?.let { !attribute.isMandatory },
                column?.let { attribute.isUnique }
            )
        })
    }

    /**
     * Indexes into the list from createColumnMetaInfo; reordering that list means updating these.
     */
    companion object {
        const val COLUMN_SELECTED = 0
        const val COLUMN_ATTRIBUTE = 1
        const val COLUMN_NULLABLE = 3
        const val COLUMN_UNIQUE = 4
    }
}
