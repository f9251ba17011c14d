package com.telsaria.ampsbb.sql.editor

import javax.swing.table.DefaultTableModel

/**
 * The rows and column names of one query execution, as shown in the result pane of the SQL editor.
 */
class ExecutionResultTableModel(rows: Array<Array<String>>, columnNames: Array<String>) :
    DefaultTableModel(rows, columnNames) {

    // A result is read, not edited.
    override fun isCellEditable(row: Int, column: Int): Boolean = false
}
