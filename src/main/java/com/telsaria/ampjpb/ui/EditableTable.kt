/*
 * A Swing table base class whose rows are objects of type T held in an inner model. Subclasses
 * supply the column descriptions and the factory for new rows, and the model asks the table for
 * its columns. createTableDecoratorPanel wraps the table in a toolbar whose add, remove, up and
 * down buttons call back into this class. Adding inserts after the selected row or appends at the
 * end, and removing reselects a neighbouring row.
 */
package com.telsaria.ampjpb.ui

import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Dimension

import javax.swing.JPanel

abstract class EditableTable<T>(private val isLargeRowHeight: Boolean = false) : JBTable() {

    /**
     * Created during base-class construction, before any subclass property is initialized, and
     * installed as the table's model in init.
     */
    protected val myModel = MyAttributeTableModel()

    init {
        setModel(myModel)
        if (isLargeRowHeight) {
            // The row height is scaled by JBUI so it grows on HiDPI screens.
            rowHeight = JBUI.scale(LARGE_ROW_HEIGHT)
        }
    }

    /**
     * Reached through MyAttributeTableModel, so a subclass override decides the model's columns.
     */
    protected abstract fun createColumnMetaInfo(): List<JpbAbstractTableModel.ColumnMetaInfo<T, *>>

    /**
     * Called by addNewValue() with the index the new row will take; the result must be non-null
     * because it is asserted with !!.
     */
    abstract fun newValue(rowIdx: Int): T

    /** An editable column titled [title] that shows and sets the row's property. */
    @Suppress("UNCHECKED_CAST")
    protected inline fun <reified V : Any> column(
        title: String,
        getter: KProperty1<T, V?>,
        setter: KMutableProperty1<T, V?>
    ): JpbAbstractTableModel.EditableColumnMetaInfo<T, V?> =
        JpbAbstractTableModel.EditableColumnMetaInfo<T, V?>(
            title, { row -> getter.get(row) }, { row, value -> setter.set(row, value) }, V::class.java as Class<V?>
        )

    /**
     * Reads the model's current rows on each access.
     */
    val values: List<T>
        get() = myModel.getData()
    /**
     * With a caption, a bold label goes on the east side of the toolbar's actions panel; with
     * large rows, the preferred height is fixed while the computed width is kept.
     */
    open fun createTableDecoratorPanel(): JPanel {
        val decorator = createToolbarDecorator()
        val createdPanel = decorator.createPanel()
        val caption = getCaption()
        if (caption != null) {
            val actionsPanel = decorator.getActionsPanel()
            val label = JBLabel("<html><b>$caption</b>")
            label.setBorder(JBUI.Borders.emptyRight(5))
            actionsPanel.add(label, BorderLayout.EAST)
        }
        if (isLargeRowHeight) {
            val additionalHeightTableHeader = 57
            // The preferred height becomes 84 + 57 = 141.
            createdPanel.setPreferredSize(
                Dimension(
                    createdPanel.getPreferredSize().width,
                    84 + additionalHeightTableHeader
                )
            )
        }
        return createdPanel
    }

    /**
     * The add button calls addNewValue() and the remove button calls removeAttribute(); the move
     * buttons shift the selected rows through TableUtil.
     */
    protected open fun createToolbarDecorator(): ToolbarDecorator {
        return ToolbarDecorator.createDecorator(this)
            .setAddAction { addNewValue() }
            .setRemoveAction { removeAttribute() }
            .setMoveUpAction { TableUtil.moveSelectedItemsUp(this) }
            .setMoveDownAction { TableUtil.moveSelectedItemsDown(this) }
            .setToolbarPosition(ActionToolbarPosition.TOP)
            .setButtonComparator("Add", "Remove", "Up", "Down")
    }

    protected open fun getCaption(): String? {
        return null
    }

    /**
     * Ends any open cell edit and clears the selection before the row is removed from the model.
     */
    protected fun removeAttribute() {
        val selectedRow: Int = getSelectedRow()
        removeEditor()
        clearSelection()
        myModel.removeRow(selectedRow)
        // Keeps the selection at the same index, or on the new last row when the last row was
        // removed. With 3 rows, removing row 2 selects row 1, and removing row 0 selects the new
        // row 0.
        if (myModel.getData().isNotEmpty()) {
            if (myModel.getData().size > selectedRow) TableUtil.selectRows(this, intArrayOf(selectedRow))
            else TableUtil.selectRows(this, intArrayOf(selectedRow - 1))
        }
    }

    fun setData(data: Collection<T>) {
        myModel.setData(data)
    }

    /**
     * A null value is ignored, since T may be a nullable type.
     */
    open fun addNewValue(value: T) {
        if (value != null) {
            myModel.addRow(value)
        }
    }

    /**
     * Returns the index of the inserted row, which is also left selected.
     */
    open fun addNewValue(): Int {
        val selectedRow = getSelectedRow()
        // Commits a pending cell edit before rows shift.
        cellEditor?.stopCellEditing()
        return if (selectedRow >= 0) {
            // With row 2 selected, the new row is inserted at index 3.
            val rowIdx = selectedRow + 1

            val newRow = newValue(rowIdx)!!
            myModel.addRow(rowIdx, newRow)
            TableUtil.selectRows(this, intArrayOf(rowIdx))
            rowIdx
        } else {
            // With nothing selected, the row is appended. With 4 rows, newValue(4) is called and
            // row 4 is selected.
            val newRow = newValue(myModel.getData().size)!!
            myModel.addRow(newRow)
            val lastIdx = myModel.getData().size - 1
            TableUtil.selectRows(this, intArrayOf(lastIdx))
            lastIdx
        }
    }

    /**
     * An inner class, so it can delegate its column list to the enclosing table.
     */
    inner class MyAttributeTableModel : JpbAbstractTableModel<T>() {

        init {
            super.init()
        }

        override fun createColumnMetaInfo(): List<JpbAbstractTableModel.ColumnMetaInfo<T, *>> {
            return this@EditableTable.createColumnMetaInfo()
        }
    }

    companion object {
        /**
         * In unscaled pixels; it passes through JBUI.scale before use.
         */
        const val LARGE_ROW_HEIGHT: Int = 28
    }
}
