/*
 * Lets a property-table item supply its own cell editor, built for a given project.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items

import com.telsaria.ampintellij.ui.ptable.PTableCellEditor
import com.intellij.openapi.project.Project

interface WithEditor {

    fun getEditor(project: Project): PTableCellEditor
}
