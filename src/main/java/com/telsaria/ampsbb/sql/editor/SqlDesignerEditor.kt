/*
 * A FileEditor that only displays query results: a JBTable inside a scroll pane, with no file
 * state of its own, so it reports itself as never modified and always valid. updateModel replaces
 * the table's data with a new ExecutionResultTableModel, and the listeners it is given are kept in
 * a PropertyChangeSupport.
 */
package com.telsaria.ampsbb.sql.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.beans.PropertyChangeListener
import java.beans.PropertyChangeSupport
import javax.swing.JComponent
import javax.swing.table.TableRowSorter

/**
 * The result pane of the SQL editor: a sortable table of what the last executed query returned.
 */
class SqlDesignerEditor : UserDataHolderBase(), FileEditor {

    private val table = JBTable().apply {
        tableHeader.defaultRenderer = TableHeaderRender()
    }

    private val panel: BorderLayoutPanel = JBUI.Panels.simplePanel(JBScrollPane(table))

    private val changeSupport = PropertyChangeSupport(this)

    fun updateModel(model: ExecutionResultTableModel) {
        table.model = model
        // A TableRowSorter is bound to the model it was built with, so each new result gets its
        // own sorter and header clicks sort the current rows.
        table.rowSorter = TableRowSorter(model)
    }

    override fun getComponent(): JComponent = panel

    override fun getPreferredFocusedComponent(): BorderLayoutPanel = panel

    override fun getName(): String = "SQL Result"

    override fun setState(state: FileEditorState) {}

    override fun isModified(): Boolean = false

    override fun isValid(): Boolean = true

    override fun addPropertyChangeListener(listener: PropertyChangeListener) {
        changeSupport.addPropertyChangeListener(listener)
    }

    override fun removePropertyChangeListener(listener: PropertyChangeListener) {
        changeSupport.removePropertyChangeListener(listener)
    }

    override fun dispose() {}
}
