/*
 * Renders a column-name cell in the property table from a ColumnAttributeItem. It takes the
 * explicit value, or the supplier's default when that value is empty, and passes it through the
 * project's PhysicalNamingStrategy. When the result differs, the cell shows both names. Rendering
 * is skipped while the project is disposed or in dumb mode.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer

import com.telsaria.ampintellij.ui.ptable.PTable
import com.telsaria.ampintellij.ui.ptable.PTableCellRenderer
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.ColumnAttributeItem
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes

class ColumnRenderer(
    val project: Project
) : PTableCellRenderer() {

    override fun customizeCellRenderer(
        table: PTable,
        item: PTableItem<*>,
        selected: Boolean,
        hasFocus: Boolean,
        row: Int,
        column: Int
    ) {
        // For any other item type nothing is appended, so the cell stays blank.
        if (item !is ColumnAttributeItem) return
        (item.value as? String ?: "").let { value ->
            // An empty explicit column name falls back to the default one from the supplier
            (if (value.isEmpty()) item.columnSupplier.get() as String? else value).let { physicalName ->
                if (project.isDisposed || DumbService.isDumb(project)) {
                    // The naming strategy is not consulted while the project is disposed or
                    // indexing, so the cell stays empty until indexing ends.
                    return
                }
                // If toColumnName returns null, nothing is appended and the cell is left blank.
                PhysicalNamingStrategy.getInstance(project)
                    .toColumnName(physicalName)
                    ?.let { actualName ->
                        if (physicalName != actualName) {
                            // The name is grayed when the explicit value is empty, marking a
                            // default. For example, an empty value with default firstName that the
                            // strategy turns into first_name reads firstName (In DB: first_name)
                            // with firstName grayed.
                            append(
                                physicalName!!, if (item.value.isNullOrEmpty())
                                    SimpleTextAttributes.GRAYED_ATTRIBUTES
                                else
                                    SimpleTextAttributes.REGULAR_ATTRIBUTES
                            )
                            append(" (In DB: ", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                            append(actualName, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                        } else {
                            append(
                                actualName, if (item.value.isNullOrEmpty())
                                    SimpleTextAttributes.GRAYED_ATTRIBUTES
                                else
                                    SimpleTextAttributes.REGULAR_ATTRIBUTES
                            )
                        }
                        // This closes the parenthesis opened by " (In DB: " above, so it must use
                        // the same condition.
                        if (physicalName != actualName) {
                            append(")", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                        }
                    }
            }
        }
    }
}
