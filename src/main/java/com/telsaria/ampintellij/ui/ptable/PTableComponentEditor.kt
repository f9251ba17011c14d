package com.telsaria.ampintellij.ui.ptable

import com.intellij.openapi.Disposable

import javax.swing.JComponent

/**
 * Editor for a property table cell that shows its own Swing component and keeps the property item
 * of the row.
 */
abstract class PTableComponentEditor<P : PTableItem<*>> : PTableCellEditor(), Disposable {
    /**
     * @return internal JComponent representing an editor
     */
    abstract fun getComponent(): JComponent

    /**
     * @return the current value of a cell
     */
    abstract fun getValue(): Any?

    /**
     * @return the property item represented by the row
     */
    abstract fun getProperty(): P?

    /**
     *
     * @param propertyItem property item represented by the row
     */
    abstract fun setProperty(propertyItem: P)

    /**
     * Stops editing the cell and commits changes
     */
    abstract fun stopEditing()
}
