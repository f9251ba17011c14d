/*
 * Renders a Java type name in a table cell as its simple class name, followed by the package in
 * grey, and leaves the cell blank for null values.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.intellij.psi.util.ClassUtil
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTable

class JavaTypeCellRender : ColoredTableCellRenderer() {
    override fun customizeCellRenderer(table: JTable, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
        clear()
        if (value != null) {
            val valueStr = value.toString()
            // For example, "java.time.LocalDate" gives "LocalDate" followed by a grey "
            // java.time", while "int" has no package and shows only "int".
            val className = ClassUtil.extractClassName(valueStr)
            val packageName = ClassUtil.extractPackageName(valueStr)
            append(className)
            if (!packageName.isNullOrBlank()) {
                append(" $packageName", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
        }
    }
}
