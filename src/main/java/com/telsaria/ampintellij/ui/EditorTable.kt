/*
 * Base for editable list tables whose column helpers tie each cell to a mutable property of the
 * row item through a Kotlin property reference. Integer and string columns turn the property into
 * cell text and parse edited text back. Blank input stores the column's default value. A boolean
 * column shows a check box. The companion builds a combo box cell editor over a fixed set of
 * option strings.
 */
package com.telsaria.ampintellij.ui

import com.intellij.execution.util.ListTableWithButtons
import com.intellij.ui.components.editors.JBComboBoxTableCellEditorComponent
import com.intellij.util.text.nullize
import com.intellij.util.ui.AbstractTableCellEditor
import com.intellij.util.ui.ColumnInfo
import org.jetbrains.annotations.Nls
import java.awt.Component
import javax.swing.JTable
import kotlin.reflect.KMutableProperty1

/**
 * Base table with editable columns.
 */
abstract class EditorTable<T> : ListTableWithButtons<T>() {

    /**
     * Every cell in a column built on this base is editable, whatever the row item.
     */
    protected abstract class ColumnBase<B>(name: String) : ListTableWithButtons.ElementsColumnInfoBase<B>(name) {
        override fun isCellEditable(item: B) = true
    }

    protected abstract class IntegerColumn<B>(
            @Nls(capitalization = Nls.Capitalization.Title) name: String,
            private val prop: KMutableProperty1<B, Int?>,
            private val defaultValue: Int? = null
    ) : ColumnBase<B>(name) {

        /**
         * A null property shows as an empty cell.
         */
        override fun valueOf(item: B) = prop.get(item)?.toString() ?: ""

        override fun setValue(item: B, value: String?) {
            // nullize(true) turns blank or whitespace-only text into null, so clearing a cell
            // stores defaultValue; for example "  " stores defaultValue, while "12" stores 12.
            val s = value.nullize(true)
            try {
                // Text such as "abc" throws here, and the property keeps its previous value.
                prop.set(item, s?.toInt() ?: defaultValue)
            } catch (e: NumberFormatException) {
                // non-numeric input is ignored
            }
        }

    }

    protected abstract class StringColumn<B>(
            @Nls(capitalization = Nls.Capitalization.Title) name: String,
            private val prop: KMutableProperty1<B, String?>,
            private val defaultValue: String? = null
    ) : ColumnBase<B>(name) {

        override fun valueOf(item: B) = prop.get(item) ?: ""

        override fun setValue(item: B, value: String?) {
            // Blank text falls back to defaultValue, which may itself be null.
            prop.set(item, value.nullize(true) ?: defaultValue)
        }

    }

    /**
     * A check box column over a boolean property of the row item.
     */
    protected abstract class BooleanColumn<B>(
            @Nls(capitalization = Nls.Capitalization.Title) name: String,
            private val prop: KMutableProperty1<B, Boolean>
    ) : ColumnInfo<B, Boolean>(name) {

        override fun valueOf(item: B) = prop.get(item)

        override fun setValue(item: B, value: Boolean) = prop.set(item, value)

        override fun isCellEditable(item: B) = true

        /**
         * Reporting Boolean as the column class makes JTable's default renderer and editor draw a
         * check box.
         */
        override fun getColumnClass(): Class<*> = java.lang.Boolean::class.java

    }

    companion object {

        /**
         * Each edit builds a new combo component, and getCellEditorValue reads the one built most
         * recently, so it is valid only after getTableCellEditorComponent has run.
         */
        fun newComboEditor(vararg options: String) = object : AbstractTableCellEditor() {

            private lateinit var myCombo: JBComboBoxTableCellEditorComponent

            override fun getCellEditorValue() = myCombo.editorValue

            override fun getTableCellEditorComponent(table: JTable, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
                myCombo = JBComboBoxTableCellEditorComponent(table)
                myCombo.setCell(table, row, column)
                myCombo.setOptions(*options)
                // A null cell value preselects the first option, so options must not be empty in
                // that case.
                myCombo.defaultValue = value ?: options[0]
                return myCombo
            }

        }

    }

}
