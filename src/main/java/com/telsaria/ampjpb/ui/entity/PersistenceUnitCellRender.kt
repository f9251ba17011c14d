/*
 * Draws a persistence unit package name in a table cell. A null or blank value shows a grayed
 * placeholder message. A name that JavaPsiFacade cannot find as a package in the project is drawn
 * in error style, and any other name is drawn plainly.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTable

class PersistenceUnitCellRender(private val project: Project) : ColoredTableCellRenderer() {
    override fun customizeCellRenderer(
        table: JTable,
        value: Any?,
        selected: Boolean,
        hasFocus: Boolean,
        row: Int,
        column: Int
    ) {
        if (value == null || value.toString().isBlank()) {
            append(
                EntityResourceBundle.message("PersistenceUnitEditor.empty.packageName"),
                SimpleTextAttributes.GRAYED_ATTRIBUTES
            )
            return
        }

        // This package lookup runs on every repaint of the cell.
        if (JavaPsiFacade.getInstance(project).findPackage(value.toString()) == null) {
            append(value.toString(), SimpleTextAttributes.ERROR_ATTRIBUTES)
        } else {
            append(value.toString())
        }
    }
}
