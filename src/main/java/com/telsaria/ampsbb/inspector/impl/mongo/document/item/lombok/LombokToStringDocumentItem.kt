/*
 * Property-table row for the toString setting. It is read-only while @Data is present and commits
 * through the shared Lombok reconciliation. It supplies its own cell renderer so that a locked
 * row's text is greyed out.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok

import com.telsaria.ampintellij.ui.ptable.PNameRenderer
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.LombokToStringEntityItem
import com.telsaria.ampsbb.inspector.items.CustomNameItem
import com.telsaria.ampsbb.inspector.renderer.SpringPNameRenderer
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTable
import javax.swing.table.TableCellRenderer

class LombokToStringDocumentItem(project: Project?, model: EntityPsi) :
    LombokToStringEntityItem(project, model), CustomNameItem {

    override fun commitEntityToPsi(entityFiller: EntityFiller) {
        (model as EntityPsi).checkAndCommitLombokAnnotations(entityFiller)
    }

    override fun isEditable(): Boolean {
        return !(model as EntityPsi).isLombokData
    }

    override fun getNameRenderer(): PNameRenderer {
        return SpringPNameRenderer()
    }

    /**
     * A new renderer is built on each call, and it styles the cell from the item passed in as the
     * cell value.
     */
    override fun getCellRenderer(): TableCellRenderer {
        return object : ColoredTableCellRenderer() {
            override fun customizeCellRenderer(
                table: JTable,
                value: Any?,
                selected: Boolean,
                hasFocus: Boolean,
                row: Int,
                column: Int
            ) {
                // Cells holding any other object are left blank.
                if (value is LombokToStringDocumentItem) {
                    val enumValue = value.value
                    // A null value leaves the cell empty, with no placeholder text.
                    if (enumValue != null) {
                        // A missing presentation text falls back to an empty string rather than
                        // failing.
                        val text: String = calculatePresentationText(enumValue) ?: ""
                        // Editable rows use default attributes, while rows locked by @Data are
                        // drawn grey.
                        if (value.isEditable()) {
                            append(text)
                        } else {
                            append(text, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                        }
                    }
                }
            }
        }
    }

}
