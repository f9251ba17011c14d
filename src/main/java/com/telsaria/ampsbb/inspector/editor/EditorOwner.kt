/*
 * Supplies the table cell editor for a given project.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.ptable.PTableCellEditor
import com.intellij.openapi.project.Project

interface EditorOwner {
    fun getEditor(project: Project): PTableCellEditor
}
