/*
 * Renders a table-name cell from a TableEntityItem's annotation model. It shows the referenced
 * name and, when that differs from the database name, the database name after it in gray. Nothing
 * is drawn while the project is disposed or indexing, for other item types, or when the item has
 * no annotation model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer

import com.telsaria.ampintellij.ui.ptable.PTable
import com.telsaria.ampintellij.ui.ptable.PTableCellRenderer
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.TableEntityItem
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes

class TableRenderer(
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
        if (project.isDisposed || DumbService.isDumb(project)) {
            return
        }
        if (item !is TableEntityItem) {
            return
        }
        // Destructuring takes the model's first three components: the reference name, the database
        // name, and whether the main text is grayed.
        val (referenceName, actualName, grayed) = item.annotationModel ?: return
        // For example, referenceName Order and actualName orders give Order (In DB: orders).
        if (referenceName != actualName) {
            append(
                referenceName, if (grayed)
                    SimpleTextAttributes.GRAYED_ATTRIBUTES
                else
                    SimpleTextAttributes.REGULAR_ATTRIBUTES
            )
            append(" (In DB: ", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            // A null database name is printed as the literal text null.
            append(actualName ?: "null", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        } else {
            // The two names are equal here, so one name is shown alone.
            append(
                actualName, if (grayed)
                    SimpleTextAttributes.GRAYED_ATTRIBUTES
                else
                    SimpleTextAttributes.REGULAR_ATTRIBUTES
            )
        }
        // This closes the parenthesis opened above and uses the same comparison.
        if (referenceName != actualName) {
            append(")", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }
}
