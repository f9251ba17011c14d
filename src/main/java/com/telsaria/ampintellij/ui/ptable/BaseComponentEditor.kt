/*
 * Base cell editor that remembers the table, row and property item of the cell being edited.
 * getTableCellEditorComponent stores the cell value as the property, records the table and row,
 * then hands back the editor component. stopCellEditing first calls stopEditing, then ends editing
 * in the superclass, and clears the table and row; if the superclass throws, it cancels instead
 * and returns false.
 */
package com.telsaria.ampintellij.ui.ptable

import java.awt.Component

import javax.swing.JTable

import kotlin.jvm.JvmField

abstract class BaseComponentEditor<P : PTableItem<*>> : PTableComponentEditor<P>() {

    protected var myTable: JTable? = null
    protected var myRow = 0
    @JvmField
    protected var myPropertyItem: P? = null

    open fun stopEditing(newValue: Any?) {
        stopCellEditing()
    }

    override fun stopEditing() {}

    /**
     * Ends editing without calling stopEditing, so nothing is committed here; if the superclass
     * throws, editing is cancelled instead.
     */
    open fun stopCellEditingWithoutCommit() {
        if (myTable != null) {
            try {
                super.stopCellEditing()
            } catch (e: Throwable) {
                cancelCellEditing()
            }
        }
    }

    override fun getProperty(): P? {
        return myPropertyItem
    }

    override fun setProperty(propertyItem: P) {
        myPropertyItem = propertyItem
    }

    override fun getTableCellEditorComponent(table: JTable, value: Any, isSelected: Boolean, row: Int, column: Int): Component {
        setProperty(value as P)
        startCellEditing(table, row)
        return getComponent()
    }

    protected open fun startCellEditing(table: JTable, row: Int) {
        myTable = table
        myRow = row
    }

    override fun getCellEditorValue(): Any? {
        return getValue()
    }

    override fun stopCellEditing(): Boolean {
        if (myTable != null) {
            stopEditing()
            try {
                super.stopCellEditing()
            } catch (e: Throwable) {
                cancelCellEditing()
                return false
            }
            // With the table cleared, a repeated stopCellEditing does nothing and returns true.
            myTable = null
            myRow = -1
        }
        return true
    }

    override fun dispose() {}
}
